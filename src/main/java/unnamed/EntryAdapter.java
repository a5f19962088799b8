package unnamed;

import com.drew.metadata.mp4.media.Mp4MetaDescriptor;
import com.drew.metadata.mp4.media.Mp4MetaDirectory;

/**
 * Adds nothing. All behavior comes from Mp4MetaDescriptor.
 */
public class EntryAdapter extends Mp4MetaDescriptor {
    public EntryAdapter(Mp4MetaDirectory stcoData) {
        super(stcoData);
    }
}
