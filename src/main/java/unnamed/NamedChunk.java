package unnamed;

import java.io.IOException;

public class NamedChunk extends BinaryRecord
{
    public String tag;
    public String subtype;

    public String label;

    public NamedChunk(DataReader reader, BoxInfo info) throws IOException
    {
        super(reader, info);
        // The read order is tag, subtype, 12 skipped bytes, then a label whose length is the int
        // just before it. Changing the order misreads the record.
        tag = reader.readString(4);
        subtype = reader.readString(4);
        // Three 4-byte fields are skipped
        reader.skip(4);
        reader.skip(4);
        reader.skip(4);
        int size = reader.readInt();
        label = reader.readString(size);
    }

    public String getSubtype()
    {
        return subtype;
    }
}
