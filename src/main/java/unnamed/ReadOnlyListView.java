/*
 * Iterator over an ImmutableList; the base class gets the size and start index and reads elements
 * through get.
 */
package unnamed;

public final class ReadOnlyListView extends IndexedListIterator {
        public final ImmutableList source;

        public ReadOnlyListView(ImmutableList source, int start) {
            super(source.size(), start);
            this.source = source;
        }

        @Override
        public final Object get(int index) {
            return source.get(index);
        }
    }
