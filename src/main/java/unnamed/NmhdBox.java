/*
 * Handles a null media header box within the metadata-extractor MP4 parsing. Its processing hooks
 * read nothing from the reader, and getDirectory returns a new empty Mp4MetaDirectory on each
 * call. The media information is reported as the fixed string nmhd.
 */
package unnamed;

import com.drew.lang.SequentialReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.mp4.Mp4Context;
import com.drew.metadata.mp4.media.Mp4MetaDirectory;
import com.drew.metadata.mp4.media.Mp4MetaHandler;

/**
 * Null media header box.
 */
public class NmhdBox extends Mp4MetaHandler {

	public NmhdBox(Metadata context, Mp4Context type) {
		super(context, type);
	}

	@Override
	public void processTimeToSample(SequentialReader reader, Mp4Context type) {
		// no fields
	}

	@Override
	public void processSampleDescription(SequentialReader reader) {
		// no extra
	}

	@Override
	public Mp4MetaDirectory getDirectory() {
		return new Mp4MetaDirectory();
	}

	@Override
	public void processMediaInformation(SequentialReader reader) {
		// no data
	}

	@Override
	public String getMediaInformation() {
		return "nmhd";
	}

}
