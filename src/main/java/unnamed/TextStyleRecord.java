/*
 * Parses a text-style record from a QuickTime full atom and copies its values into a timecode
 * directory. The constructor reads the fields in a fixed byte order right after the full-atom
 * header. write then stores them under tags 5 to 10, turning styleFlags into a style name.
 */
package unnamed;

import com.drew.lang.SequentialReader;
import com.drew.metadata.mov.media.QuickTimeTimecodeDirectory;
import com.drew.metadata.mov.atoms.Atom;
import com.drew.metadata.mov.atoms.FullAtom;

import java.io.IOException;

public class TextStyleRecord extends FullAtom {

  /**
   * After the header come three signed 16-bit values, 2 skipped bytes, three unsigned 16-bit x
   * values and three unsigned 16-bit y values. Last comes a string whose length is one unsigned
   * byte, so it is at most 255 bytes long.
   */
  public TextStyleRecord(SequentialReader dataReader, Atom readContext) throws IOException {
    super(dataReader, readContext);
    version = dataReader.getInt16();
    styleFlags = dataReader.getInt16();
    weight = dataReader.getInt16();
    dataReader.skip(2L);
    xValues = new int[3];
    xValues[0] = dataReader.getUInt16();
    xValues[1] = dataReader.getUInt16();
    xValues[2] = dataReader.getUInt16();
    yValues = new int[3];
    yValues[0] = dataReader.getUInt16();
    yValues[1] = dataReader.getUInt16();
    yValues[2] = dataReader.getUInt16();
    label = dataReader.getString(dataReader.getUInt8());
  }

  public void write(QuickTimeTimecodeDirectory dataWriter) {
    dataWriter.setInt(5, version);
    String value;
    // Only single-bit values match a case, so styleFlags 3, which is Bold and Italic together,
    // falls to default.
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
      dataWriter.setString(6, value);
    dataWriter.setInt(7, weight);
    dataWriter.setIntArray(8, xValues);
    dataWriter.setIntArray(9, yValues);
    dataWriter.setString(10, label);
  }
  public int version;
  public int styleFlags;
  public int weight;
  public int[] xValues;
  public int[] yValues;
  public String label;
}
