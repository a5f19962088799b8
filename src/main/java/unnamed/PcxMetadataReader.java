package unnamed;

public class PcxMetadataReader {

  /**
   * Reads the PCX header in little-endian order. The chunk is added to the context before parsing,
   * so a failure keeps the fields read so far and records the error on the chunk instead of
   * throwing.
   */
  public void readMetadata(DataReader reader, DecodeContext context) {
    reader.setBigEndian(false);
    MetadataChunk metapcx = new PcxMetadataChunk();
    context.add(metapcx);
    try {
      int identifier = reader.readInt8();
      if (identifier != 10) {
        throw new ResourceException("Invalid PCX identifier byte");
      }
      metapcx.setInt(1, reader.readInt8());
      int encType = reader.readInt8();
      if (encType != 1) {
        throw new ResourceException("Invalid PCX encoding byte");
      }
      metapcx.setInt(2, reader.readUInt8());
      metapcx.setInt(3, reader.readUInt16());
      metapcx.setInt(4, reader.readUInt16());
      metapcx.setInt(5, reader.readUInt16());
      metapcx.setInt(6, reader.readUInt16());
      metapcx.setInt(7, reader.readUInt16());
      metapcx.setInt(8, reader.readUInt16());
      // This block starts at byte 16 of the header, so the skipped byte is at offset 64.
      metapcx.setBytes(9, reader.readBytes(48));
      reader.skip(1);
      metapcx.setInt(10, reader.readUInt8());
      metapcx.setInt(11, reader.readUInt16());
      int hres = reader.readUInt16();
      // Zero counts as absent, so keys 12 to 14 are set only for nonzero values.
      if (hres != 0) {
        metapcx.setInt(12, hres);
      }
      int vres = reader.readUInt16();
      if (vres != 0) {
        metapcx.setInt(13, vres);
      }
      int palette = reader.readUInt16();
      if (palette != 0) {
        metapcx.setInt(14, palette);
      }
    } catch (Exception ex) {
      metapcx.addError("Exception reading PCX file metadata: " + ex.getMessage());
    }
  }
}
