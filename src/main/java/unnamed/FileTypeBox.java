package unnamed;

import java.io.IOException;

public class FileTypeBox extends Box {
	public String majorBrand;
	public String payload;


	public FileTypeBox(DataReader reader, BoxHeader header) throws IOException {
		super(reader, header);
		reader.skip(4L);
		majorBrand = reader.readFixedString(4);
		reader.skip(12L);
		// A header size of 40 leaves 8 bytes. The cast truncates sizes beyond int range.
		int remaining = (int)header.size-32;
		payload = reader.readString(remaining, Encodings.DEFAULT);
	}

	public String getMajorBrand() {
		return majorBrand;
	}
}
