package unnamed;

public class TitleAdapter extends ChunkHandler<ItemArrayAdapter> {

    public TitleAdapter(ItemArrayAdapter arrayAdapter) {
        super(arrayAdapter);
    }

    /**
     * Delegates unchanged, so titles match those ChunkHandler produces.
     */
    @Override
    public String getTitle(int position) {
        return super.getTitle(position);
    }
}
