/*
 * Builds an atom from the context atom, then reads one unsigned byte as type and the next three
 * bytes as payload, in that order.
 */
package unnamed;

import com.drew.lang.SequentialReader;
import com.drew.metadata.mov.atoms.Atom;

import java.io.IOException;

public class BinaryRecord extends Atom {
    public int type;
    public byte[] payload;

    public BinaryRecord(SequentialReader r, Atom context) throws IOException {
        super(context);
        type = r.getUInt8();
        payload = r.getBytes(3);
    }
}
