package unnamed;

import java.io.IOException;

public class BinaryRecord extends ReadContext {
    public int type;
    public byte[] payload;

    /**
     * Reads the type first, then 3 payload bytes, in that order.
     */
    public BinaryRecord(DataReader r, ReadContext context) throws IOException {
        super(context);
        type = r.readInt();
        payload = r.readBytes(3);
    }
}
