package unnamed;

import com.drew.lang.SequentialReader;
import com.drew.metadata.mov.QuickTimeDictionary;
import com.drew.metadata.mov.atoms.Atom;
import com.drew.metadata.mov.atoms.SampleDescription;
import com.drew.metadata.mov.atoms.SampleDescriptionAtom;
import com.drew.metadata.mov.media.QuickTimeVideoDirectory;

import java.io.IOException;

/**
 * Codec for movie header entries. Only the first decoded entry is ever written back.
 */
public class MovieHeaderCodec extends SampleDescriptionAtom<MovieHeaderCodec.MovieHeaderData> {

	public MovieHeaderCodec(SequentialReader reader, Atom type) throws IOException {
		super(reader, type);
	}

	@Override
	public MovieHeaderData getSampleDescription(SequentialReader reader) throws IOException {
		return new MovieHeaderData(reader);
	}

	public void write(QuickTimeVideoDirectory writer) {
		// With no decoded entry, nothing at all is written.
		if (sampleDescriptions.size() == 0) return;
		MovieHeaderData data = sampleDescriptions.get(0);
		// Field numbers are not emitted in ascending order. The writer receives them in exactly
		// this sequence.
		QuickTimeDictionary.setLookup(1, data.type, writer);
		QuickTimeDictionary.setLookup(10, data.label, writer);
		writer.setLong(2, data.creationTime);
		writer.setLong(3, data.modificationTime);
		writer.setInt(4, data.timescale);
		writer.setInt(5, data.channels);
		// The title is read as a fixed 32-character block, so padding is trimmed. A blank title
		// omits field 8 entirely.
		String title = data.title.trim();
		if (!title.isEmpty()) writer.setString(8, title);
		writer.setInt(9, data.selectedTrack);
		writer.setInt(13, data.nextTrackId);
		writer.setDouble(6, ((data.rate & ~0xFFFFL) >> 16) + (data.rate & 0xFFFFL) / Math.pow(2, 4));
		writer.setDouble(7, ((data.volume & ~0xFFFFL) >> 16) + (data.volume & 0xFFFFL) / Math.pow(2, 4));
	}

	public static class MovieHeaderData extends SampleDescription {
		public int version;
		public int flags;
		public String type;
		public long creationTime;
		public long modificationTime;
		public int timescale;
		public int channels;
		public long rate;
		public long volume;
		public long duration;
		public int layer;
		public String title;
		public int selectedTrack;
		public int nextTrackId;

		public MovieHeaderData(SequentialReader reader) throws IOException {
			super(reader);
			version = reader.getUInt16();
			flags = reader.getUInt16();
			// Reads must follow the stored field order exactly. type is a fixed 4-character code
			// and title a fixed 32-character block.
			type = reader.getString(4);
			creationTime = reader.getUInt32();
			modificationTime = reader.getUInt32();
			timescale = reader.getUInt16();
			channels = reader.getUInt16();
			rate = reader.getUInt32();
			volume = reader.getUInt32();
			duration = reader.getUInt32();
			layer = reader.getUInt16();
			title = reader.getString(32);
			selectedTrack = reader.getUInt16();
			nextTrackId = reader.getInt16();
		}
	}
}
