/*
 * Decodes video-specific MP4 boxes into an Mp4VideoDirectory. It reads the vmhd header's graphics
 * mode and colour, and the sample description's size, resolution, compressor name and frame count.
 * It also derives a rate from the time-to-sample table. Each method reads fields strictly in byte
 * order, so every discarded read still advances the reader to the next field.
 */
package unnamed;

import com.drew.lang.SequentialReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.mp4.Mp4Context;
import com.drew.metadata.mp4.Mp4Dictionary;
import com.drew.metadata.mp4.media.Mp4VideoDirectory;
import com.drew.metadata.mp4.media.Mp4VideoHandler;

import java.io.IOException;

public class VideoMediaHeaderBox extends Mp4VideoHandler {
	public VideoMediaHeaderBox(Metadata ctx, Mp4Context data) {
		super(ctx, data);
	}

	@Override
	public String getMediaInformation() {
		return "vmhd";
	}

	@Override
	public void processMediaInformation(SequentialReader reader) throws IOException {
		reader.skip(4); // TODO do i need these?
		int graphicsMode = reader.getUInt16();
		int[] opColor = {reader.getUInt16(), reader.getUInt16(), reader.getUInt16()};
		directory.setIntArray(212, opColor);
		directory.setInt(211, graphicsMode);
	}

	@Override
	public void processSampleDescription(SequentialReader reader) throws IOException {
		reader.skip(4); // TODO do i need these?
		reader.getUInt32();
		reader.getUInt32();

		String dataType = reader.getString(4);
		reader.skip(6); // TODO do i need these?
		reader.getUInt16();

		reader.getInt16();
		reader.getInt16();
		reader.getString(4);
		reader.getInt32();
		reader.getInt32();

		int width = reader.getUInt16();
		int height = reader.getUInt16();
		long fixedPointHorizontalRes = reader.getUInt32();
		long fixedPointVerticalRes = reader.getUInt32();

		reader.skip(4);
		reader.getUInt16();
		String compressorName = reader.getString(32);
		int frameCount = reader.getUInt16();

		reader.skip(2);

		Mp4Dictionary.setLookup(210, dataType, directory);
		directory.setInt(204, width);
		directory.setInt(205, height);
		String trimmed = compressorName.trim();
		// A name that is all padding trims to empty and is not stored.
		if (!trimmed.isEmpty()) {
			directory.setString(208, trimmed);
		}
		directory.setInt(209, frameCount);

		// Splits the 32-bit value: the high 16 bits form the whole part, and the low 16 bits,
		// divided by 16, are added to it; 0x00480000 gives 72.0.
		double hLeft = (fixedPointHorizontalRes & 0xffff) / Math.pow(2, 4);
		double hRes = ((fixedPointHorizontalRes & ~0xffff) >> 16) + hLeft;
		directory.setDouble(206, hRes);

		double vLeft = (fixedPointVerticalRes & 0xffff) / Math.pow(2, 4);
		double vRes = ((fixedPointVerticalRes & ~0xffff) >> 16) + vLeft;
		directory.setDouble(207, vRes);
	}

	@Override
	public void processTimeToSample(SequentialReader reader, Mp4Context data) throws IOException {
		reader.skip(4); // TODO do i need these?
		long entryCount = reader.getUInt32();
		float durationSum = 0;
		for (int i = 0; i < entryCount; i++) {
			// Only each entry's sample count is summed; the four bytes after it are skipped.
			long sampleCount = reader.getUInt32();
			reader.skip(4); // TODO do i need these?
			durationSum += sampleCount;
		}
		// Written only when both times are set. A zero sample sum makes the divisor infinite, so
		// the result is 0, or NaN when duration is also 0.
		if (data.timeScale != null && data.duration != null) {
			// Both divisions run in float: with timeScale 600, duration 6000 and 300 samples, 6000
			// / 300 = 20 and 600 / 20 = 30.
			float duration = data.timeScale.longValue() / (data.duration.longValue() / durationSum);
			directory.setFloat(214, duration);
		}
	}

	@Override
	public Mp4VideoDirectory getDirectory() {
		// Returns a new, empty directory on each call.
		return new Mp4VideoDirectory();
	}
}
