package unnamed;

import java.io.IOException;

public class ImageHeaderReader extends BinaryRecord
{
    /**
     * Four ints are read into self in stream order, then the reader skips twice; reordering
     * changes what lands in each field.
     */
    public ImageHeaderReader(DataReader reader, BoxInfo boxInfo, ImageHeader self) throws IOException
    {
        super(reader, boxInfo);

        self.first = reader.readInt();
        self.second = reader.readInt();
        self.third = reader.readInt();
        self.fourth = reader.readInt();
        reader.skip();
        reader.skip();
    }
}
