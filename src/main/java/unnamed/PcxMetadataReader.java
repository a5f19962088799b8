/*
 * Reads a PCX header from a little-endian stream into a new PcxDirectory. The directory is
 * attached to the metadata before parsing, so a bad header leaves it there holding an error
 * instead of throwing. The identifier byte must be 10 and the encoding byte 1. Later fields are
 * stored under numbered tags, and the last three tags are skipped when their value is zero.
 */
package unnamed;

import com.drew.imaging.ImageProcessingException;
import com.drew.lang.SequentialReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.pcx.PcxDirectory;
import com.drew.metadata.pcx.PcxReader;

public class PcxMetadataReader extends PcxReader {

  public void extract(SequentialReader reader, Metadata context) {
    // Switches the reader to little-endian for every multi-byte field that follows.
    reader.setMotorolaByteOrder(false);
    Directory metapcx = new PcxDirectory();
    context.addDirectory(metapcx);
    try {
      int identifier = reader.getInt8();
      if (identifier != 10) {
        // The thrown exception is caught below, so it only becomes an error entry on the
        // directory.
        throw new ImageProcessingException("Invalid PCX identifier byte");
      }
      metapcx.setInt(1, reader.getInt8());
      int encType = reader.getInt8();
      if (encType != 1) {
        throw new ImageProcessingException("Invalid PCX encoding byte");
      }
      metapcx.setInt(2, reader.getUInt8());
      metapcx.setInt(3, reader.getUInt16());
      metapcx.setInt(4, reader.getUInt16());
      metapcx.setInt(5, reader.getUInt16());
      metapcx.setInt(6, reader.getUInt16());
      metapcx.setInt(7, reader.getUInt16());
      metapcx.setInt(8, reader.getUInt16());
      // The next 48 bytes are stored raw, and one byte is skipped before the next field.
      metapcx.setByteArray(9, reader.getBytes(48));
      reader.skip(1);
      metapcx.setInt(10, reader.getUInt8());
      metapcx.setInt(11, reader.getUInt16());
      int hres = reader.getUInt16();
      // A zero here leaves tag 12 absent instead of storing 0, and tags 13 and 14 follow the same
      // rule.
      if (hres != 0) {
        metapcx.setInt(12, hres);
      }
      int vres = reader.getUInt16();
      if (vres != 0) {
        metapcx.setInt(13, vres);
      }
      int palette = reader.getUInt16();
      if (palette != 0) {
        metapcx.setInt(14, palette);
      }
    } catch (Exception ex) {
      // Any exception, including running out of input, ends parsing. Fields read before that point
      // stay on the directory.
      metapcx.addError("Exception reading PCX file metadata: " + ex.getMessage());
    }
  }
}
