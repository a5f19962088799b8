package unnamed;

import java.util.AbstractMap;

/*
 * Stand-in for the list view of the entry set of the Guava copy that play-services bundles under obfuscated names: entry i is
 * the key at entries[2 * i] with the value at entries[2 * i + 1].
 */
public final class EntrySetAsList extends ImmutableList {
    public final ImmutableEntrySet entrySet;

    public EntrySetAsList(ImmutableEntrySet entrySet) {
        this.entrySet = entrySet;
    }

    @Override
    public Object get(int index) {
        IndexChecks.checkElementIndex(index, ImmutableEntrySet.countOf(entrySet), "index");
        Object[] entries = ImmutableEntrySet.entriesOf(entrySet);
        return new AbstractMap.SimpleImmutableEntry(entries[2 * index], entries[2 * index + 1]);
    }

    @Override
    public int size() {
        return ImmutableEntrySet.countOf(entrySet);
    }

    @Override
    protected boolean isPartialView() {
        return true;
    }
}
