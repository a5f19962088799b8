/*
 * Reads JPEG metadata into a Metadata object in two steps. It first collects every segment type
 * the chosen readers ask for and reads just those segments from the stream once. It then hands
 * each reader the segments of each type it declared. A null reader list means the thirteen default
 * readers. parse and parseWith create the Metadata, while parseInto fills one the caller supplies,
 * and IO and JPEG errors propagate.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.imaging.jpeg.JpegSegmentData;
import com.drew.imaging.jpeg.JpegSegmentMetadataReader;
import com.drew.imaging.jpeg.JpegSegmentReader;
import com.drew.imaging.jpeg.JpegSegmentType;
import com.drew.lang.StreamReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.adobe.AdobeJpegReader;
import com.drew.metadata.exif.ExifReader;
import com.drew.metadata.icc.IccReader;
import com.drew.metadata.iptc.IptcReader;
import com.drew.metadata.jfif.JfifReader;
import com.drew.metadata.jfxx.JfxxReader;
import com.drew.metadata.jpeg.JpegCommentReader;
import com.drew.metadata.jpeg.JpegDhtReader;
import com.drew.metadata.jpeg.JpegDnlReader;
import com.drew.metadata.jpeg.JpegReader;
import com.drew.metadata.photoshop.DuckyReader;
import com.drew.metadata.photoshop.PhotoshopReader;
import com.drew.metadata.xmp.XmpReader;

public class DataParser {
    /**
     * Arrays.asList gives a fixed-size list, shared by every call that passes null readers.
     */
    public static final Iterable<JpegSegmentMetadataReader> DEFAULT_READERS = Arrays.asList(new JpegReader(), new JpegCommentReader(),
            new JfifReader(), new JfxxReader(), new ExifReader(), new XmpReader(), new IccReader(),
            new PhotoshopReader(), new DuckyReader(), new IptcReader(),
            new AdobeJpegReader(), new JpegDhtReader(), new JpegDnlReader());
    
    public static void parseInto(Metadata c, InputStream data, Iterable<JpegSegmentMetadataReader> readers) throws IOException, JpegProcessingException {
        if (readers == null) {
            readers = DEFAULT_READERS;
        }
        // A set, so a type requested by several readers is read only once.
        Set<JpegSegmentType> need = new HashSet<>();
        for (JpegSegmentMetadataReader r : readers) {
            for (JpegSegmentType k : r.getSegmentTypes()) {
                need.add(k);
            }
        }
        JpegSegmentData src = JpegSegmentReader.readSegments(new StreamReader(data), need);
        applyReaders(c, readers, src);
    }
    
    /**
     * The readers are iterated a second time here, so the Iterable must be repeatable. A type
     * listed by several readers gives each of them the same segments.
     */
    public static void applyReaders(Metadata c, Iterable<JpegSegmentMetadataReader> readers, JpegSegmentData src) {
        for (JpegSegmentMetadataReader r : readers) {
            for (JpegSegmentType k : r.getSegmentTypes()) {
                r.readJpegSegments(src.getSegments(k), c, k);
            }
        }
    }

    /**
     * Uses the default readers on a fresh Metadata.
     */
    public static Metadata parse(InputStream data) throws IOException, JpegProcessingException {
        return parseWith(data, null);
    }

    public static Metadata parseWith(InputStream data, Iterable<JpegSegmentMetadataReader> readers) throws IOException, JpegProcessingException {
        Metadata c = new Metadata();
        parseInto(c, data, readers);
        return c;
    }
}
