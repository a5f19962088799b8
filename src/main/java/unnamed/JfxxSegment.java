/*
 * JFXX metadata directory whose one tag name maps 0x0005 to "Extension Code"; getTagNameMap
 * returns the shared static map, and a JfxxDescriptor bound to this directory formats values.
 */
package unnamed;

import com.drew.metadata.jfxx.JfxxDescriptor;
import com.drew.metadata.jfxx.JfxxDirectory;

import java.util.HashMap;

public class JfxxSegment extends JfxxDirectory
{
    public static final HashMap<Integer, String> EXTENSION_CODES = new HashMap<Integer, String>();

    static
    {
        EXTENSION_CODES.put(0x0005, "Extension Code");
    }

    public JfxxSegment()
    {
        setDescriptor(new JfxxDescriptor(this));
    }

    @Override
    public String getName()
    {
        return "JFXX";
    }

    @Override
    public HashMap<Integer, String> getTagNameMap()
    {
        return EXTENSION_CODES;
    }
}
