package unnamed;

import java.util.HashMap;

/**
 * Directory for a JFXX segment. Tag 0x0005 is named "Extension Code".
 */
public class JfxxSegment extends Directory
{
    public static final HashMap<Integer, String> EXTENSION_CODES = new HashMap<Integer, String>();

    static
    {
        EXTENSION_CODES.put(0x0005, "Extension Code");
    }

    public JfxxSegment()
    {
        G(new JfxxSegmentDescriptor(this));
    }

    @Override
    public String o()
    {
        return "JFXX";
    }

    @Override
    public HashMap<Integer, String> y()
    {
        return EXTENSION_CODES;
    }
}
