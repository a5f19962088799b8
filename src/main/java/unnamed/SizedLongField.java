/*
 * Reads a value whose width depends on version: 16 bits when version is 0, otherwise 32.
 */
package unnamed;

import java.io.IOException;

public class SizedLongField extends VersionedField {
  public long value;

  public SizedLongField(DataReader reader, FieldHeader header) throws IOException {
    super(reader, header);
    value = version == 0 ? reader.readUInt16() : reader.readUInt32();
  }

}
