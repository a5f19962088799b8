package unnamed;

import java.util.NoSuchElementException;

/**
 * List iterator over a sequence of the given size whose elements are looked up by index.
 */
public abstract class IndexedListIterator<E> extends AbstractListIterator<E> {
    public final int size;
    /**
     * The cursor lies between elements, from 0 up to size, where size means after the last
     * element.
     */
    public int position;

    /**
     * Returns the element with the specified index. This method is called by {@link #next()}
     * and {@link #previous()}.
     */
    public abstract E get(int index);

    /**
     * Constructs an iterator across a sequence of the given size whose initial position is at the
     * specified position.
     */
    public IndexedListIterator(int size, int position) {
        IndexChecks.checkPositionIndex(position, size, "index");
        this.size = size;
        this.position = position;
    }

    @Override
    public final boolean hasNext() {
        return position < size;
    }

    @Override
    public final boolean hasPrevious() {
        return position > 0;
    }

    @Override
    public final E next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // next reads and then advances; previous steps back and then reads. For size 3 at position
        // 3, hasNext is false, previous returns get(2), and previousIndex is then 1.
        return get(position++);
    }

    @Override
    public final int nextIndex() {
        return position;
    }

    @Override
    public final E previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        return get(--position);
    }

    @Override
    public final int previousIndex() {
        return position - 1;
    }
}
