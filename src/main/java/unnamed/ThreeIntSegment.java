/*
 * Reads, after the FullAtom header, an unsigned 16-bit flag and then three unsigned 16-bit values;
 * writeTo puts the values under tag 12 and the flag under tag 11 of a QuickTime video directory.
 */
package unnamed;

import com.drew.lang.SequentialReader;
import com.drew.metadata.mov.atoms.Atom;
import com.drew.metadata.mov.atoms.FullAtom;
import com.drew.metadata.mov.media.QuickTimeVideoDirectory;

import java.io.IOException;

public class ThreeIntSegment extends FullAtom {
    public int flag;
    public int[] values;

    public ThreeIntSegment(SequentialReader segment, Atom origin) throws IOException {
        super(segment, origin);
        flag = segment.getUInt16();
        values = new int[]{
                segment.getUInt16(), segment.getUInt16(), segment.getUInt16()
        };
    }

    public void writeTo(final QuickTimeVideoDirectory writer) {
        writer.setIntArray(12, values);
        writer.setInt(11, flag);
    }
}
