/*
 * Metadata directory for PNG chromaticity values that names eight tags: the x and y of the white
 * point and of the red, green and blue primaries. Values are described with the generic
 * TagDescriptor.
 */
package unnamed;

import com.drew.metadata.TagDescriptor;
import com.drew.metadata.png.PngChromaticitiesDirectory;

import java.util.HashMap;

public class PngChromaticities
    extends PngChromaticitiesDirectory
{
    static final int WHITE_POINT_X = 1;
    static final int WHITE_POINT_Y = 2;
    static final int RED_X = 3;
    static final int RED_Y = 4;
    static final int GREEN_X = 5;
    static final int GREEN_Y = 6;
    static final int BLUE_X = 7;
    static final int BLUE_Y = 8;

    /**
     * One static map serves every instance through getTagNameMap; because it is public and
     * mutable, an edit here changes the names everywhere.
     */
    public static final HashMap<Integer, String> NAMES = new HashMap<Integer, String>();
    static
    {
        NAMES.put(WHITE_POINT_X, "White Point X");
        NAMES.put(WHITE_POINT_Y, "White Point Y");
        NAMES.put(RED_X, "Red X");
        NAMES.put(RED_Y, "Red Y");
        NAMES.put(GREEN_X, "Green X");
        NAMES.put(GREEN_Y, "Green Y");
        NAMES.put(BLUE_X, "Blue X");
        NAMES.put(BLUE_Y, "Blue Y");
    }

    public PngChromaticities()
    {
        setDescriptor(new TagDescriptor<>(this));
    }

    @Override
    public String getName()
    {
        return "PNG Chromaticities";
    }

    @Override
    public HashMap<Integer, String> getTagNameMap()
    {
        return NAMES;
    }
}
