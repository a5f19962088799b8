/*
 * Extends the metadata-extractor XMP directory so that it holds an XMPMeta and records under tag
 * 65535 how many leaf properties have a path. getXMPMeta lazily creates an empty XMPMetaImpl when
 * none was set, and the instance initializer installs a ResourceWrapper descriptor for this
 * directory.
 */
package unnamed;

import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.impl.XMPMetaImpl;
import com.adobe.internal.xmp.options.IteratorOptions;
import com.adobe.internal.xmp.properties.XMPPropertyInfo;

import java.util.HashMap;
import java.util.Iterator;

public class XmpDirectory extends com.drew.metadata.xmp.XmpDirectory {
    public static final HashMap<Integer, String> TAG_NAMES = new HashMap();
    public XMPMeta reader;

    static {
        TAG_NAMES.put(65535, "XMP Value Count");
    }

    { setDescriptor(new ResourceWrapper(this)); }

    public XMPMeta getXMPMeta() {
        if (reader == null) {
            reader = new XMPMetaImpl();
        }
        return reader;
    }

    public void setXMPMeta(XMPMeta reader) {
        this.reader = reader;

        int xmpProperties = 0;
        try {
            // Only leaf nodes are visited, so container properties themselves add nothing to the
            // count.
            Iterator iterator = this.reader.iterator(new IteratorOptions().setJustLeafnodes(true));
            while (iterator.hasNext()) {
                XMPPropertyInfo property = (XMPPropertyInfo)iterator.next();
                if (property.getPath() != null)
                    xmpProperties++;
            }
            // If iteration throws XMPException this line is skipped, so tag 65535 keeps any
            // earlier value while the reader is still replaced.
            setInt(65535, xmpProperties);
        } catch (XMPException e) {
            // do nothing
        }
    }

    @Override
    public String getName()
    {
        return "XMP";
    }

    @Override
    public HashMap<Integer, String> getTagNameMap()
    {
        return TAG_NAMES;
    }
}
