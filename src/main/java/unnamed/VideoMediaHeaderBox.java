package unnamed;

import java.io.IOException;

public class VideoMediaHeaderBox extends FullBox<VideoMediaHeader> {
	public VideoMediaHeaderBox(DecodeContext ctx, Checkpoint data) {
		super(ctx, data);
	}

	@Override
	public String getBoxType() {
		return "vmhd";
	}

	@Override
	public void parseGraphicsMode(DataReader reader) throws IOException {
		reader.skip(4); // TODO do i need these?
		int graphicsMode = reader.readInt();
		int[] opColor = {reader.readInt(), reader.readInt(), reader.readInt()};
		metadata.setIntArray(212, opColor);
		metadata.setInt(211, graphicsMode);
	}

	/**
	 * Each read advances the reader, so the unused reads must keep their order and sizes for
	 * width, height and the later fields to line up.
	 */
	@Override
	public void parseVideoSampleEntry(DataReader reader) throws IOException {
		reader.skip(4); // TODO do i need these?
		reader.readLong();
		reader.readLong();

		String dataType = reader.readString(4);
		reader.skip(6); // TODO do i need these?
		reader.readInt();

		reader.readShort();
		reader.readShort();
		reader.readString(4);
		reader.readByte();
		reader.readByte();

		int width = reader.readInt();
		int height = reader.readInt();
		long fixedPointHorizontalRes = reader.readLong();
		long fixedPointVerticalRes = reader.readLong();

		reader.skip(4);
		reader.readInt();
		String compressorName = reader.readString(32);
		int frameCount = reader.readInt();

		reader.skip(2);

		MetadataWriter.writeString(210, dataType, metadata);
		metadata.setInt(204, width);
		metadata.setInt(205, height);
		String trimmed = compressorName.trim();
		// A name made only of spaces is not stored.
		if (!trimmed.isEmpty()) {
			metadata.setString(208, trimmed);
		}
		metadata.setInt(209, frameCount);

		// The upper 16 bits give the whole part: 0x00480000 yields 72 + 0 = 72.0.
		double hLeft = (fixedPointHorizontalRes & 0xffff) / Math.pow(2, 4);
		double hRes = ((fixedPointHorizontalRes & ~0xffff) >> 16) + hLeft;
		metadata.setDouble(206, hRes);

		double vLeft = (fixedPointVerticalRes & 0xffff) / Math.pow(2, 4);
		double vRes = ((fixedPointVerticalRes & ~0xffff) >> 16) + vLeft;
		metadata.setDouble(207, vRes);
	}

	@Override
	public void computeFrameRate(DataReader reader, Checkpoint data) throws IOException {
		reader.skip(4); // TODO do i need these?
		long entryCount = reader.readLong();
		float durationSum = 0;
		for (int i = 0; i < entryCount; i++) {
			long sampleCount = reader.readLong();
			reader.skip(4); // TODO do i need these?
			durationSum += sampleCount;
		}
		// Written only when both times are set. A zero sample sum makes the divisor infinite, so
		// the result is 0, or NaN when updatedAt is also 0.
		if (data.endTime != null && data.updatedAt != null) {
			float duration = data.endTime.longValue() / (data.updatedAt.longValue() / durationSum);
			metadata.setFloat(214, duration);
		}
	}

	@Override
	public VideoMediaHeader createHeader() {
		return new VideoMediaHeader();
	}
}
