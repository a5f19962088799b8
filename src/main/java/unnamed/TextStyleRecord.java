package unnamed;

import java.io.IOException;

public class TextStyleRecord extends BinaryRecord {

  /**
   * Fields are read in a fixed binary order: three ints, two skipped bytes, three unsigned shorts
   * for x, three for y, then the label.
   */
  public TextStyleRecord(DataReader dataReader, ReadContext readContext) throws IOException {
    super(dataReader, readContext);
    version = dataReader.readInt();
    styleFlags = dataReader.readInt();
    weight = dataReader.readInt();
    // These two bytes are dropped and are not written back by write.
    dataReader.skip(2L);
    xValues = new int[3];
    xValues[0] = dataReader.readUnsignedShort();
    xValues[1] = dataReader.readUnsignedShort();
    xValues[2] = dataReader.readUnsignedShort();
    yValues = new int[3];
    yValues[0] = dataReader.readUnsignedShort();
    yValues[1] = dataReader.readUnsignedShort();
    yValues[2] = dataReader.readUnsignedShort();
    // A single unsigned byte prefix gives the label length, so the length is 0 to 255.
    label = dataReader.readString(dataReader.readUnsignedByte());
  }

  /**
   * Writes tagged fields 5 to 10. styleFlags maps to a name only when it equals exactly one listed
   * bit, so combinations such as 3, and zero, write no tag 6.
   */
  public void write(DataWriter dataWriter) {
    dataWriter.writeInt(5, version);
    String value;
    switch (styleFlags) {
      case 1:
        value = "Bold";
        break;
      case 2:
        value = "Italic";
        break;
      case 4:
        value = "Underline";
        break;
      case 8:
        value = "Outline";
        break;
      case 16:
        value = "Shadow";
        break;
      case 32:
        value = "Condense";
        break;
      case 64:
        value = "Extend";
        break;
      default:
        value = null;
        break;
    }
    // Unknown style flags are not written
    if (value != null)
      dataWriter.writeString(6, value);
    dataWriter.writeInt(7, weight);
    dataWriter.writeIntArray(8, xValues);
    dataWriter.writeIntArray(9, yValues);
    dataWriter.writeString(10, label);
  }
  public int version;
  public int styleFlags;
  public int weight;
  public int[] xValues;
  public int[] yValues;
  public String label;
}
