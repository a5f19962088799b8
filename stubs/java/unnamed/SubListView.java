package unnamed;

/*
 * Stand-in for the sub-list view of the ImmutableList of the Guava copy that play-services bundles under obfuscated names: the
 * elements offset .. offset + length - 1 of the parent list, read through to the parent.
 */
public final class SubListView extends ImmutableList {
    public final transient ImmutableList parent;
    public final transient int offset;
    public final transient int length;

    public SubListView(ImmutableList parent, int offset, int length) {
        this.parent = parent;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public Object get(int index) {
        IndexChecks.checkElementIndex(index, length, "index");
        return parent.get(index + offset);
    }

    @Override
    public int size() {
        return length;
    }

    @Override
    protected boolean isPartialView() {
        return true;
    }
}
