package unnamed;

import java.io.IOException;
import java.util.Collections;

/**
 * Handles only APP0 segments, and reads just those that begin with the JFXX identifier.
 */
public class JfxxMarkerReader implements Importer
{
    @Override
    public Iterable<Key> getMarkers()
    {
        return Collections.singletonList(Key.APP0);
    }

    @Override
    public void readSegments(Iterable<byte[]> segments, BoxContext context, Key kind)
    {
        for (byte[] segment : segments) {
            // ensure JFXX identifier present
            if (segment.length < 4) continue;
            String anotherJpegHeader = new String(segment, 0, 4);
            if ("JFXX".equals(anotherJpegHeader)) {
                readJfxx(new ByteArrayDataSource(segment), context);
            }
        }
    }

    public void readJfxx(DataSource source, BoxContext processingHandler)
    {
        MetadataChunk directory = new JfxxSegment();
        // The directory is added before reading, so a read failure still leaves it in the context
        // with its error recorded.
        processingHandler.add(directory);

        try {
            directory.put(5, source.read(5));
        } catch (IOException e) {
            directory.addError(e.getMessage());
        }
    }
}
