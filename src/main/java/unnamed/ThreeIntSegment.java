package unnamed;

import java.io.IOException;

public class ThreeIntSegment extends BinaryRecord {
    public int flag;
    public int[] values;

    /**
     * After the base record, reads four ints in order: flag, then three values. A short read
     * throws IOException.
     */
    public ThreeIntSegment(DataReader segment, BoxInfo origin) throws IOException {
        super(segment, origin);
        flag = segment.readInt();
        values = new int[]{
                segment.readInt(), segment.readInt(), segment.readInt()
        };
    }

    public void writeTo(final DataWriter writer) {
        writer.putArray(12, values);
        writer.put(11, flag);
    }
}
