/*
 * Parses Adobe APP14 segments of a JPEG into an AdobeJpegDirectory added to the metadata.
 * readJpegSegments filters segments by length and a case-insensitive "Adobe" prefix. extract then
 * reads the header and four values, and records any problem as an error in the directory instead
 * of throwing.
 */
package unnamed;

import com.drew.imaging.jpeg.JpegSegmentMetadataReader;
import com.drew.imaging.jpeg.JpegSegmentType;
import com.drew.lang.SequentialByteArrayReader;
import com.drew.lang.SequentialReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.adobe.AdobeJpegDirectory;
import com.drew.metadata.adobe.AdobeJpegReader;

import java.io.IOException;
import java.util.Collections;

/**
 * Reader for Adobe JPEG segments.
 */
public class t0 extends AdobeJpegReader implements JpegSegmentMetadataReader
{
    @Override
    public Iterable<JpegSegmentType> getSegmentTypes()
    {
        // Only APPE segments are passed to readJpegSegments.
        return Collections.singletonList(JpegSegmentType.APPE);
    }

    @Override
    public void readJpegSegments(Iterable<byte[]> segments, Metadata context, JpegSegmentType variableKey)
    {
        for (byte[] segment : segments) {
            // A 12-byte segment holds the 5-byte header, three 16-bit values and one byte
            // (5+2+2+2+1). Length is tested first, so the 5-byte string is never read from a
            // shorter segment.
            if (segment.length != 12 || !"Adobe".equalsIgnoreCase(new String(segment, 0, 5))) {
                continue;
            }
            extract(new SequentialByteArrayReader(segment), context);
        }
    }

    public void extract(SequentialReader reader, Metadata context)
    {
        Directory directory = new AdobeJpegDirectory();
        // Added before parsing, so the directory exists even when only an error is recorded.
        context.addDirectory(directory);
        try {
            // Passing false selects Intel order, low byte first, for the 16-bit reads.
            reader.setMotorolaByteOrder(false);
            String header = reader.getString(5);
            // This check is case-sensitive, so a segment starting "ADOBE" passes the filter in readJpegSegments
            // but is recorded here as invalid.
            if (!header.equals("Adobe")){
                directory.addError("Invalid Adobe JPEG data header.");
                return;
            }
            // Fills tags 0 to 3 of AdobeJpegDirectory: the DCT encode version, the two APP14 flag
            // words and the color transform.
            directory.setInt(0, reader.getUInt16());
            directory.setInt(1, reader.getUInt16());
            directory.setInt(2, reader.getUInt16());
            directory.setInt(3, reader.getInt8());
        } catch (IOException ex) {
            directory.addError("IO exception processing data: " + ex.getMessage());
        }
    }
}
