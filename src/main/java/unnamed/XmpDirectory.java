package unnamed;

import java.util.HashMap;
import java.util.Iterator;

public class XmpDirectory extends Directory {
    public static final HashMap<Integer, String> TAG_NAMES = new HashMap();
    public XmpMeta reader;

    static {
        TAG_NAMES.put(65535, "XMP Value Count");
    }

    { setDescriptor(new ResourceWrapper(this)); }

    public XmpMeta getReader() {
        // Created lazily, so callers never get null.
        if (reader == null) {
            reader = new XmpMetaImpl();
        }
        return reader;
    }

    public void setReader(XmpMeta reader) {
        this.reader = reader;

        // Counts only leaf properties that have a path, and stores the count under tag 65535.
        int xmpProperties = 0;
        try {
            Iterator iterator = this.reader.iterator(new XmpIteratorOptions().setLeafNodesOnly(true));
            while (iterator.hasNext()) {
                XmpPropertyInfo property = (XmpPropertyInfo)iterator.next();
                if (property.getPath() != null)
                    xmpProperties++;
            }
            setInt(65535, xmpProperties);
        } catch (XmpException e) {
            // do nothing
        }
    }

    @Override
    public String getName()
    {
        return "XMP";
    }

    @Override
    public HashMap<Integer, String> getTagNames()
    {
        return TAG_NAMES;
    }
}
