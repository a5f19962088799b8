/*
 * Parses a box of text-style records and copies the first record into numbered tags. readRecord
 * overrides BoxCodec's hook and builds each Record by reading a fixed field layout in order.
 * writeFields then turns flag bits, the alignment code and the style code into booleans and
 * strings. It also copies the dimension and offset arrays, the duration, the ascent and the label
 * unchanged into tags 1 to 17.
 */
package unnamed;

import java.io.IOException;

public class FontStyleBox extends BoxCodec<FontStyleBox.Record>
{

    public FontStyleBox(DataReader parent, ReadContext preparse) throws IOException {
        super(parent, preparse);
    }

    public void writeFields(TagStore writer)
    {

        // With no records nothing is written, so every tag stays unset.
        if (records.size() == 0)
        {
            return;
        }
        // Only the first record is used; any later records are ignored here.
        final Record record = records.get(0);
        // Tags 1 to 10 each test one flag bit. For example, flags 0x0082 set tag 1 to true and tag
        // 5 to "Horizontal", the other booleans to false and tag 6 to "Normal".
        writer.setBoolean(1, (record.flags & 0x0002) == 0x0002);
        writer.setBoolean(2, (record.flags & 0x0008) == 0x0008);
        writer.setBoolean(3, (record.flags & 0x0020) == 0x0020);
        writer.setBoolean(4, (record.flags & 0x0040) == 0x0040);
        writer.setString(5, (record.flags & 0x0080) == 0x0080 ? "Horizontal" : "Vertical");
        writer.setString(6, (record.flags & 0x0100) == 0x0100 ? "Reverse" : "Normal");
        writer.setBoolean(7, (record.flags & 0x0200) == 0x0200);
        writer.setBoolean(8, (record.flags & 0x1000) == 0x1000);
        writer.setBoolean(9, (record.flags & 0x2000) == 0x2000);
        writer.setBoolean(10, (record.flags & 0x4000) == 0x4000);

        // Only -1, 0 and 1 are mapped, so any other alignment value leaves tag 11 unset.
        switch (record.alignment)
        {
            case -1:
                writer.setString(11, "Right");
                break;

            case 0:
                writer.setString(11, "Left");
                break;

            case 1:
                writer.setString(11, "Center");
                break;
        }

        writer.setIntArray(12, record.dimensions);
        writer.setLong(13, record.duration);
        writer.setInt(14, record.ascent);
        //style
        switch (record.styleFlags)
        {
            // Only a single style bit gets a name. A combined value such as 3 (bits 1 and 2)
            // matches no case and leaves tag 15 unset.
            case 1:
                writer.setString(15, "Bold");
                break;
            case 2:
                writer.setString(15, "Italic");
                break;
            case 4:
                writer.setString(15, "Underline");
                break;
            case 8:
                writer.setString(15, "Outline");
                break;
            case 16:
                writer.setString(15, "Shadow");
                break;
            case 32:
                writer.setString(15, "Condense");
                break;
            case 64:
                writer.setString(15, "Extend");
                break;
        }
        writer.setIntArray(16, record.offsets);
        writer.setString(17, record.label);
    }

    /**
     * Builds one Record, whose constructor consumes that record's bytes from the buffer.
     */
    @Override
    public Record readRecord(DataReader buffer) throws IOException
    {
        return new Record(buffer);
    }

    /**
     * One style record. Its fields are filled in the exact order of the reads in the constructor.
     */
    public static class Record extends EffectEntry
    {

        public int flags, alignment, ascent, styleFlags;
        public long duration;
        public int[] dimensions, offsets;

        public String label;

        public Record( final DataReader buffer) throws IOException
        {
            // super(buffer) runs first, so the reads below start wherever EffectEntry's
            // constructor leaves the reader.
            super(buffer);
            this.flags = buffer.readInt();
            this.alignment = buffer.readInt();
            // Three unsigned shorts read in order, each in the range 0 to 65535.
            this.dimensions = new int[] { buffer.readUnsignedShort(), buffer.readUnsignedShort(), buffer.readUnsignedShort(), };
            this.duration = buffer.readLong();
            // Eight bytes are skipped here, and one and then two bytes further on. Removing a skip
            // would misalign every later field.
            buffer.skip(8);
            this.ascent = buffer.readUnsignedShort();
            this.styleFlags = buffer.readUnsignedShort();
            buffer.skip(1);
            buffer.skip(2);
            this.offsets = new int[] { buffer.readUnsignedShort(), buffer.readUnsignedShort(), buffer.readUnsignedShort(), };
            // The label is length-prefixed: one unsigned byte, from 0 to 255, gives the length
            // passed to readString. For example, a prefix of 5 passes 5.
            this.label = buffer.readString(buffer.readUnsignedByte());
        }
    }
}
