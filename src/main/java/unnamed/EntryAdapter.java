package unnamed;

/**
 * Adds nothing. All behavior comes from ChunkHandler.
 */
public class EntryAdapter extends ChunkHandler<NmhdData> {
    public EntryAdapter(NmhdData stcoData) {
        super(stcoData);
    }
}
