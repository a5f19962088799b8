/*
 * Metadata reader registered for APP0 segments; for each segment starting with the bytes JFXX it
 * adds a JfxxDirectory holding the unsigned byte at offset 5 under tag 5.
 */
package unnamed;

import com.drew.imaging.jpeg.JpegSegmentMetadataReader;
import com.drew.imaging.jpeg.JpegSegmentType;
import com.drew.lang.ByteArrayReader;
import com.drew.lang.RandomAccessReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.jfxx.JfxxDirectory;
import com.drew.metadata.jfxx.JfxxReader;

import java.io.IOException;
import java.util.Collections;

public class JfxxMarkerReader extends JfxxReader implements JpegSegmentMetadataReader
{
    @Override
    public Iterable<JpegSegmentType> getSegmentTypes()
    {
        return Collections.singletonList(JpegSegmentType.APP0);
    }

    @Override
    public void readJpegSegments(Iterable<byte[]> segments, Metadata context, JpegSegmentType kind)
    {
        for (byte[] segment : segments) {
            // ensure JFXX identifier present
            if (segment.length < 4) continue;
            // Decoded with the platform default charset.
            String anotherJpegHeader = new String(segment, 0, 4);
            if ("JFXX".equals(anotherJpegHeader)) {
                extract(new ByteArrayReader(segment), context);
            }
        }
    }

    public void extract(RandomAccessReader source, Metadata processingHandler)
    {
        Directory directory = new JfxxDirectory();
        // The directory is added before the read, so it is present even when the read fails,
        // carrying only the error.
        processingHandler.addDirectory(directory);

        try {
            directory.setInt(5, source.getUInt8(5));
        } catch (IOException e) {
            directory.addError(e.getMessage());
        }
    }
}
