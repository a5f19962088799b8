/*
 * Reads movie header boxes through BoxCodec, building one MovieHeaderData per entry from a
 * DataReader. write sends the first entry's fields to a DataWriter under numeric keys. The read
 * order in the MovieHeaderData constructor fixes the expected byte layout. write emits nothing
 * when no entries were read, and entries after the first are not written.
 */
package unnamed;

import java.io.IOException;

public class MovieHeaderCodec extends BoxCodec<MovieHeaderCodec.MovieHeaderData> {

	public MovieHeaderCodec(DataReader reader, BoxInfo type) throws IOException {
		super(reader, type);
	}

	@Override
	public MovieHeaderData createEntry(DataReader reader) throws IOException {
		return new MovieHeaderData(reader);
	}

	public void write(DataWriter writer) {
		if (entries.size() == 0) return;
		MovieHeaderData data = entries.get(0);
		WriterUtil.writeString(1, data.type, writer);
		WriterUtil.writeString(10, data.label, writer);
		writer.writeLong(2, data.creationTime);
		writer.writeLong(3, data.modificationTime);
		writer.writeInt(4, data.timescale);
		writer.writeInt(5, data.channels);
		// The title is trimmed and omitted from output when only whitespace remains.
		String title = data.title.trim();
		if (!title.isEmpty()) writer.writeString(8, title);
		writer.writeInt(9, data.selectedTrack);
		writer.writeInt(13, data.nextTrackId);
		// Splits rate at bit 16: the upper bits shifted down, plus the low 16 bits divided by 2^4.
		writer.writeDouble(6, ((data.rate & ~0xFFFFL) >> 16) + (data.rate & 0xFFFFL) / Math.pow(2, 4));
		writer.writeDouble(7, ((data.volume & ~0xFFFFL) >> 16) + (data.volume & 0xFFFFL) / Math.pow(2, 4));
	}

	public static class MovieHeaderData extends BoxEntry {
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

		/**
		 * Fields are read in declaration order, each through the reader's typed call; type takes 4
		 * characters and title 32.
		 */
		public MovieHeaderData(DataReader reader) throws IOException {
			super(reader);
			version = reader.readInt();
			flags = reader.readInt();
			type = reader.readString(4);
			creationTime = reader.readLong();
			modificationTime = reader.readLong();
			timescale = reader.readInt();
			channels = reader.readInt();
			rate = reader.readLong();
			volume = reader.readLong();
			duration = reader.readLong();
			layer = reader.readInt();
			title = reader.readString(32);
			selectedTrack = reader.readInt();
			nextTrackId = reader.readByte();
		}
	}
}
