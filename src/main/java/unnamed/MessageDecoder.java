/*
 * Reads EXIF metadata from TIFF-structured data. TiffReader walks the data from offset 0 while an
 * ExifTiffHandler fills a fresh Metadata, which is returned; read failures propagate as
 * IOException or TiffProcessingException.
 */
package unnamed;

import com.drew.imaging.tiff.TiffMetadataReader;
import com.drew.imaging.tiff.TiffProcessingException;
import com.drew.imaging.tiff.TiffReader;
import com.drew.lang.RandomAccessReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifTiffHandler;

import java.io.IOException;

public class MessageDecoder extends TiffMetadataReader {
    public static Metadata decode(RandomAccessReader dataSource) throws IOException, TiffProcessingException {
        Metadata decodeContext = new Metadata();
        ExifTiffHandler decodeListener = new ExifTiffHandler(decodeContext, null);
        TiffReader streamDecoder = new TiffReader();
        streamDecoder.processTiff(dataSource, decodeListener, 0);
        return decodeContext;
    }
}
