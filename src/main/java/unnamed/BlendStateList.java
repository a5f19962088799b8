package unnamed;

import com.drew.lang.SequentialReader;
import com.drew.metadata.mov.QuickTimeDictionary;
import com.drew.metadata.mov.atoms.Atom;
import com.drew.metadata.mov.atoms.SampleDescription;
import com.drew.metadata.mov.atoms.SampleDescriptionAtom;
import com.drew.metadata.mov.media.QuickTimeSoundDirectory;

import java.io.IOException;

/**
 * Blend entries read through SampleDescriptionAtom, one BlendState per entry.
 */
public class BlendStateList extends SampleDescriptionAtom<BlendStateList.BlendState> {
    public BlendStateList(SequentialReader reader, Atom context) throws IOException {
        super(reader, context);
    }

    @Override
    public BlendState getSampleDescription(SequentialReader reader) throws IOException {
        return new BlendState(reader);
    }

    /**
     * Only the first entry is applied; an empty list leaves the batch unchanged.
     */
    public void applyBlend(QuickTimeSoundDirectory batch) {
        if (sampleDescriptions.size() > 0) {
            BlendState state = sampleDescriptions.get(0);
            QuickTimeDictionary.setLookup(769, state.dataFormat, batch);
            batch.setInt(770, state.srcFactor);
            batch.setInt(771, state.dstFactor);
        }
    }

    public static class BlendState extends SampleDescription {
        public int width;
        public int height;
        public int flags;
        public int srcFactor;
        public int dstFactor;
        public int count;
        public int offset;
        public long timestamp;

        /**
         * Fields are read in exactly this order after the base entry. flags takes one byte and
         * timestamp a long, so reordering shifts every later value.
         */
        public BlendState(SequentialReader reader) throws IOException {
            super(reader);
            width = reader.getUInt16();
            height = reader.getUInt16();
            flags = reader.getInt32();
            srcFactor = reader.getUInt16();
            dstFactor = reader.getUInt16();
            count = reader.getUInt16();
            offset = reader.getUInt16();
            timestamp = reader.getUInt32();
        }
    }
}
