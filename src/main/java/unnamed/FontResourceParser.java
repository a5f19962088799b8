/*
 * Reads a font-family XML resource into either a set of local font files or a downloadable-font
 * provider request. parseFontFamily advances to the first start tag, and readFamily reads the
 * family attributes. A ProviderFamily is built only when authority, package and query are all
 * present; otherwise each <font> child is collected through readFont. Provider certificates come
 * from Base64 string-array resources. The parser event codes appear as raw numbers: 1 is end of
 * document, 2 is a start tag and 3 is an end tag.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FontResourceParser {
    public static class TypedArrayApi21 {
        public static int getType(TypedArray typedArray, int index) {
            return typedArray.getType(index);
        }
    }

    public interface FamilyResult {
    }

    public static final class FontFamilyFiles implements FamilyResult {
        public final FontFileInfo[] mFontFiles;

        public FontFamilyFiles(FontFileInfo[] fontFiles) {
            this.mFontFiles = fontFiles;
        }

        public FontFileInfo[] getFonts() {
            return this.mFontFiles;
        }
    }

    /**
     * Holds one <font> entry. mResourceId is 0 when no file resource was given.
     */
    public static final class FontFileInfo {
        public final String mFileName;
        public final int mWeight;
        public final boolean mItalic;
        public final String mVariationSettings;
        public final int mTtcIndex;
        public final int mResourceId;

        public FontFileInfo(String filename, int weight, boolean italic, String variationSettings, int ttcIndex, int resourceId) {
            this.mFileName = filename;
            this.mWeight = weight;
            this.mItalic = italic;
            this.mVariationSettings = variationSettings;
            this.mTtcIndex = ttcIndex;
            this.mResourceId = resourceId;
        }

        public String getFileName() {
            return this.mFileName;
        }

        public int getWeight() {
            return this.mWeight;
        }

        public boolean isItalic() {
            return this.mItalic;
        }

        public String getVariationSettings() {
            return this.mVariationSettings;
        }

        public int getTtcIndex() {
            return this.mTtcIndex;
        }

        public int getResourceId() {
            return this.mResourceId;
        }
    }

    public static final class ProviderFamily implements FamilyResult {
        public final FontRequest mRequest;
        public final int mStyle;
        public final int mTimeoutMs;
        public final String mSystemFontFamily;

        public ProviderFamily(FontRequest request, int style, int timeoutMs, String systemFontFamily) {
            this.mRequest = request;
            this.mStyle = style;
            this.mTimeoutMs = timeoutMs;
            this.mSystemFontFamily = systemFontFamily;
        }

        public int getStyle() {
            return this.mStyle;
        }

        public FontRequest getRequest() {
            return this.mRequest;
        }

        public int getTimeoutMs() {
            return this.mTimeoutMs;
        }

        public String getSystemFontFamily() {
            return this.mSystemFontFamily;
        }
    }

    public static int getAttributeType(TypedArray array, int index) {
        return TypedArrayApi21.getType(array, index);
    }

    /**
     * Stops at the first start tag or at end of document. A document with no start tag throws
     * instead of returning null.
     */
    public static FamilyResult parseFontFamily(XmlPullParser parser, Resources resources) throws IOException, XmlPullParserException {
        int type;
        do {
            type = parser.next();
        } while (type != 2 && type != 1);
        if (type != 2) {
            throw new XmlPullParserException("No start tag found");
        }
        return readFontFamily(parser, resources);
    }

    public static FamilyResult readFontFamily(XmlPullParser parser, Resources resources) throws IOException, XmlPullParserException {
        // require throws unless the parser is on a start tag named font-family.
        parser.require(2, null, "font-family");
        if (parser.getName().equals("font-family")) {
            return readFamily(parser, resources);
        }
        skip(parser);
        return null;
    }

    public static FamilyResult readFamily(XmlPullParser parser, Resources resources) throws IOException, XmlPullParserException {
        String systemFontFamily;
        // All attributes are read and the array is recycled before the parser moves on, because
        // the attribute set reflects the current tag. Defaults: no certificates (0), fetch
        // strategy 1, timeout 500.
        TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser), FontStyleable.FontFamily);
        String authority = array.getString(FontStyleable.fontProviderAuthority);
        String providerPackage = array.getString(FontStyleable.fontProviderPackage);
        String query = array.getString(FontStyleable.fontProviderQuery);
        int certsId = array.getResourceId(FontStyleable.fontProviderCerts, 0);
        int strategy = array.getInteger(FontStyleable.fontProviderFetchStrategy, 1);
        int timeout = array.getInteger(FontStyleable.fontProviderFetchTimeout, 500);
        systemFontFamily = array.getString(FontStyleable.fontProviderSystemFontFamily);
        array.recycle();
        // A family missing any one of the three provider attributes is treated as a list of font
        // files.
        if (authority == null || providerPackage == null || query == null) {
            List<FontFileInfo> files = new ArrayList<>();
            // Runs until the end tag of font-family. Each child start tag is either read as a font
            // or skipped whole, and text events are ignored.
            while (parser.next() != 3) {
                if (parser.getEventType() == 2) {
                    if (parser.getName().equals("font")) {
                        files.add(readFont(parser, resources));
                    } else {
                        skip(parser);
                    }
                }
            }
            // A family with no usable <font> children yields null rather than an empty family.
            if (files.isEmpty()) {
                return null;
            }
            return new FontFamilyFiles(files.toArray(new FontFileInfo[0]));
        }
        // Provider families ignore their children, consuming them up to the closing tag.
        while (parser.next() != 3) {
            skip(parser);
        }
        // The fetch strategy is passed into the style slot of ProviderFamily, so getStyle returns
        // it.
        return new ProviderFamily(new FontRequest(authority, providerPackage, query, readCertificateSets(resources, certsId)), strategy, timeout, systemFontFamily);
    }

    /**
     * Certificate id 0 or an empty array gives an empty list. If the first item is a reference
     * (type 1), each non-zero item names its own string array and becomes one set. Otherwise the
     * array itself is one string array and forms a single set. The finally block recycles the
     * array even on the early empty return.
     */
    public static List<List<byte[]>> readCertificateSets(Resources resources, int certificatesId) {
        if (certificatesId == 0) {
            return Collections.emptyList();
        }
        TypedArray array = resources.obtainTypedArray(certificatesId);
        try {
            if (array.length() == 0) {
                return Collections.emptyList();
            }
            List<List<byte[]>> result = new ArrayList<>();
            if (getAttributeType(array, 0) == 1) {
                for (int i = 0; i < array.length(); i++) {
                    int certId = array.getResourceId(i, 0);
                    if (certId != 0) {
                        result.add(decodeCertificates(resources.getStringArray(certId)));
                    }
                }
            } else {
                result.add(decodeCertificates(resources.getStringArray(certificatesId)));
            }
            return result;
        } finally {
            array.recycle();
        }
    }

    /**
     * Each string is decoded with Base64 flag 0 (DEFAULT), in order. Malformed input makes
     * Base64.decode throw IllegalArgumentException.
     */
    public static List<byte[]> decodeCertificates(String[] array) {
        List<byte[]> certificates = new ArrayList<>();
        for (String str : array) {
            certificates.add(Base64.decode(str, 0));
        }
        return certificates;
    }

    /**
     * Each attribute prefers the current index and falls back to the legacy one when the current
     * one has no value. Weight defaults to 400, italic is true only when the style value is
     * exactly 1, and the TTC index defaults to 0. The file name is read from the same index as the
     * resource id.
     */
    public static FontFileInfo readFont(XmlPullParser parser, Resources resources) throws IOException, XmlPullParserException {
        TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser), FontStyleable.Font);
        int weight = array.getInt(array.hasValue(FontStyleable.fontWeight) ? FontStyleable.fontWeight : FontStyleable.fontWeightLegacy, 400);
        boolean italic = 1 == array.getInt(array.hasValue(FontStyleable.fontStyle) ? FontStyleable.fontStyle : FontStyleable.fontStyleLegacy, 0);
        int ttcIndexId = array.hasValue(FontStyleable.fontTtcIndex) ? FontStyleable.fontTtcIndex : FontStyleable.fontTtcIndexLegacy;
        String variationSettings = array.getString(array.hasValue(FontStyleable.fontVariationSettings) ? FontStyleable.fontVariationSettings : FontStyleable.fontVariationSettingsLegacy);
        int ttcIndex = array.getInt(ttcIndexId, 0);
        int resourceIdId = array.hasValue(FontStyleable.fontFile) ? FontStyleable.fontFile : FontStyleable.fontFileLegacy;
        int resourceId = array.getResourceId(resourceIdId, 0);
        String filename = array.getString(resourceIdId);
        array.recycle();
        while (parser.next() != 3) {
            skip(parser);
        }
        return new FontFileInfo(filename, weight, italic, variationSettings, ttcIndex, resourceId);
    }

    /**
     * Must be called while the parser is on a start tag, which accounts for the initial depth of
     * 1. It returns positioned on the matching end tag. For <a><b/></a> starting at <a>: <b>
     * raises depth to 2, </b> lowers it to 1, and </a> lowers it to 0.
     */
    public static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int next = parser.next();
            if (next == 2) {
                depth++;
            } else if (next == 3) {
                depth--;
            }
        }
    }
}
