package unnamed;

import com.drew.lang.SequentialReader;
import com.drew.metadata.heif.boxes.Box;
import com.drew.metadata.heif.boxes.FullBox;

import java.io.IOException;

public class SizedLongField extends FullBox {
  public long value;

  public SizedLongField(SequentialReader reader, Box header) throws IOException {
    super(reader, header);
    // Version 0 stores a 16-bit value; any other version stores a 32-bit one.
    value = version == 0 ? reader.getUInt16() : reader.getUInt32();
  }

}
