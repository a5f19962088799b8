/*
 * Holds blend states read one by one from a DataReader, and applyBlend pushes the first entry's
 * target and its source and destination factors into a RenderBatch.
 */
package unnamed;

import java.io.IOException;

public class BlendStateList extends EffectList<BlendStateList.BlendState> {
    public BlendStateList(DataReader reader, ReadContext context) throws IOException {
        super(reader, context);
    }

    @Override
    public BlendState readEntry(DataReader reader) throws IOException {
        return new BlendState(reader);
    }

    public void applyBlend(RenderBatch batch) {
        // Only the first entry is applied; an empty list leaves the batch untouched.
        if (entries.size() > 0) {
            BlendState state = entries.get(0);
            GlState.setBlendFunc(769, state.target, batch);
            batch.setBlendParam(770, state.srcFactor);
            batch.setBlendParam(771, state.dstFactor);
        }
    }

    public static class BlendState extends EffectEntry {
        public int width;
        public int height;
        public int flags;
        public int srcFactor;
        public int dstFactor;
        public int count;
        public int offset;
        public long timestamp;

        public BlendState(DataReader reader) throws IOException {
            // The parent constructor reads from the stream first; the fields here follow in a
            // fixed order (two ints, a byte, four ints, a long) that must match the stream layout.
            super(reader);
            width = reader.readInt();
            height = reader.readInt();
            flags = reader.readByte();
            srcFactor = reader.readInt();
            dstFactor = reader.readInt();
            count = reader.readInt();
            offset = reader.readInt();
            timestamp = reader.readLong();
        }
    }
}
