/*
 * Parses an HEIF-style box that holds a four-character major brand and a null-terminated UTF-8
 * string, after the version and flags that the FullBox constructor reads.
 */
package unnamed;

import com.drew.lang.Charsets;
import com.drew.lang.SequentialReader;
import com.drew.metadata.heif.boxes.Box;
import com.drew.metadata.heif.boxes.FullBox;

import java.io.IOException;

public class FileTypeBox extends FullBox {
	public String majorBrand;
	public String payload;


	public FileTypeBox(SequentialReader reader, Box header) throws IOException {
		super(reader, header);
		reader.skip(4L);
		majorBrand = reader.getString(4);
		reader.skip(12L);
		// For a 48-byte box the string may span up to 16 bytes.
		int remaining = (int)header.size-32;
		payload = reader.getNullTerminatedString(remaining, Charsets.UTF_8);
	}

	public String getMajorBrand() {
		return majorBrand;
	}
}
