package unnamed;

import java.util.ListIterator;

/*
 * Stand-in for the UnmodifiableListIterator of the Guava copy that play-services bundles under obfuscated names: a list iterator
 * whose add and set always throw UnsupportedOperationException.
 */
public abstract class AbstractListIterator<E> extends ReadOnlyIterator implements ListIterator {
    @Override
    @Deprecated
    public final void add(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void set(Object element) {
        throw new UnsupportedOperationException();
    }
}
