/*
 * Builds Typefaces through the android.graphics.fonts API from three sources: font resource
 * entries, provider-supplied font files, or a single resource font. The two multi-font methods
 * load each file into a Font, skip any file whose loading throws IOException, and collect the
 * loaded fonts into one FontFamily. They then use findBestFont, which ranks fonts with
 * styleDistance, to pick the font nearest the requested style flags. The result is a
 * CustomFallbackBuilder typeface carrying that font's style. Any other exception becomes a null
 * result, and findBestInfo always throws.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.graphics.TypefaceCompatApi29Impl;
import androidx.core.provider.FontsContractCompat;

import java.io.IOException;

public class ApiFontTypefaceProvider extends TypefaceCompatApi29Impl {
    /**
     * Scores how far apart two styles are: 2 if the slants differ, plus the weight gap in whole
     * hundreds with integer division. Example: 700 italic against 400 upright gives 2 + 300/100 =
     * 5, while 450 against 400 gives 50/100 = 0, so weight gaps under 100 count as equal.
     */
    public static int styleDistance(final FontStyle s1, final FontStyle s2) {
        final int italicDistance = s1.getSlant() == s2.getSlant() ? 0 : 2;
        final int weightDistance = Math.abs(s1.getWeight() - s2.getWeight()) / 100;
        return italicDistance + weightDistance;
    }

    @Override
    public Typeface createFromFontFamilyFilesResourceEntry(final Context context,
                                         final FontResourcesParserCompat.FontFamilyFilesResourceEntry font,
                                         final Resources resources, final int style) {
        try {
            // Stays null until the first font loads, because FontFamily.Builder needs a first font
            // in its constructor and only takes later ones through addFont.
            FontFamily.Builder familyBuilder = null;
            for (final FontResourcesParserCompat.FontFileResourceEntry file : font.getEntries()) {
                try {
                    final Font f =
                            new Font.Builder(resources, file.getResourceId())
                                    .setWeight(file.getWeight())
                                    .setSlant(file.isItalic() ? FontStyle.FONT_SLANT_ITALIC
                                            : FontStyle.FONT_SLANT_UPRIGHT)
                                    .setTtcIndex(file.getTtcIndex())
                                    .setFontVariationSettings(file.getVariationSettings())
                                    .build();
                    if (familyBuilder == null) {
                        familyBuilder = new FontFamily.Builder(f);
                    } else {
                        familyBuilder.addFont(f);
                    }
                } catch (final IOException e) { // Font file load failed, skip it.
                    continue;
                }
            }

            // Still null when the entry list is empty or every file failed to load, so there is no
            // family to build.
            if (familyBuilder == null) {
                return null;
            }

            final FontFamily family = familyBuilder.build();
            // The family holds at least one font at this point, which findBestFont needs because
            // it reads index 0 unconditionally.
            final Font bestFont = findBestFont(family, style);
            return new Typeface.CustomFallbackBuilder(family).setStyle(bestFont.getStyle()).build();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontsContractCompat.FontInfo[] fonts, int style) {
        final ContentResolver resolver = context.getContentResolver();
        try {
            FontFamily.Builder familyBuilder = null;
            for (FontsContractCompat.FontInfo info : fonts) {
                // try-with-resources closes the descriptor at the end of each iteration, whether
                // the font was added or skipped.
                try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(info.getUri(), "r",
                        cancellationSignal)) {
                    // The resolver can yield a null descriptor; that file is skipped like a failed
                    // open.
                    if (pfd == null) {
                        continue;
                    }
                    final Font f = new Font.Builder(pfd).setWeight(info.getWeight())
                            .setSlant(info.isItalic() ? FontStyle.FONT_SLANT_ITALIC
                                    : FontStyle.FONT_SLANT_UPRIGHT)
                            .setTtcIndex(info.getTtcIndex()).build();
                    if (familyBuilder == null) {
                        familyBuilder = new FontFamily.Builder(f);
                    } else {
                        familyBuilder.addFont(f);
                    }
                } catch (final IOException e) { // Font file open failed, skip it.
                    continue;
                }
            }

            if (familyBuilder == null) {
                return null;
            }
            final FontFamily family = familyBuilder.build();
            final Font bestFont = findBestFont(family, style);
            return new Typeface.CustomFallbackBuilder(family).setStyle(bestFont.getStyle()).build();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Typeface createFromResourcesFontFile(Context context, Resources resources, int id, String path, int style) {
        try {
            // The single font keeps the weight and slant it reports itself; the style argument
            // does not take part in choosing or setting the style.
            final Font font = new Font.Builder(resources, id).build();
            final FontFamily family = new FontFamily.Builder(font).build();
            return new Typeface.CustomFallbackBuilder(family).setStyle(font.getStyle()).build();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public FontsContractCompat.FontInfo findBestInfo(FontsContractCompat.FontInfo[] fonts, int style) {
        // Always throws; the typeface paths in this class choose fonts with findBestFont instead.
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    /**
     * Find a font that most resembles the given style from the font family.
     */
    public final Font findBestFont(final FontFamily family, final int style) {
        // Maps the Typeface style bits to a target of weight 700 for BOLD or 400 otherwise, and
        // italic slant for ITALIC.
        final int targetWeightValue = (style & Typeface.BOLD) != 0 ? 700 : 400;
        final int targetSlantValue =
                (style & Typeface.ITALIC) != 0 ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT;
        final FontStyle targetStyle = new FontStyle(targetWeightValue, targetSlantValue);

        // Starts from the first font, and the strict less-than keeps the earliest font on ties.
        // Example: for target BOLD (700 upright), a 400 upright font scores 3 and a 700 italic
        // font scores 2, so the italic bold wins.
        Font bestFont = family.getFont(0);
        int minDistance = styleDistance(targetStyle, bestFont.getStyle());

        for (int i = 1; i < family.getSize(); i++) {
            final Font candidate = family.getFont(i);
            final int distance = styleDistance(targetStyle, candidate.getStyle());
            if (distance < minDistance) {
                minDistance = distance;
                bestFont = candidate;
            }
        }

        return bestFont;
    }
}
