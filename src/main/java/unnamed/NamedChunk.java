/*
 * Atom parser that, after the full-atom header, reads a 4-character tag and subtype, skips 12
 * bytes, then reads a label whose length comes from a one-byte prefix.
 */
package unnamed;

import com.drew.lang.SequentialReader;
import com.drew.metadata.mov.atoms.Atom;
import com.drew.metadata.mov.atoms.FullAtom;

import java.io.IOException;

public class NamedChunk extends FullAtom
{
    public String tag;
    public String subtype;

    public String label;

    public NamedChunk(SequentialReader reader, Atom info) throws IOException
    {
        super(reader, info);
        tag = reader.getString(4);
        subtype = reader.getString(4);
        // Three 4-byte fields are skipped
        reader.skip(4);
        reader.skip(4);
        reader.skip(4);
        // Read as an unsigned byte, so labels are 0 to 255 bytes long.
        int size = reader.getUInt8();
        label = reader.getString(size);
    }

    public String getSubtype()
    {
        return subtype;
    }
}
