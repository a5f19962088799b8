package unnamed;

import java.util.AbstractCollection;

/*
 * Stand-in for the ImmutableCollection base of the Guava copy that play-services bundles under obfuscated names: a collection
 * that cannot change, that can be copied into an array and seen as an ImmutableList. Called
 * members only.
 */
public abstract class ReadOnlyCollection extends AbstractCollection {
    public abstract ReadOnlyIterator unmodifiableIterator();

    /** Whether this is a view of part of a larger collection (then copyOf copies it). */
    protected abstract boolean isPartialView();

    public abstract ImmutableList asList();

    /** Copies the elements into dst from offset on; returns the index after the last one. */
    public abstract int copyIntoArray(Object[] dst, int offset);

    /** The backing array, or null when there is none. */
    public Object[] internalArray() {
        return null;
    }

    public int internalArrayStart() {
        throw new UnsupportedOperationException();
    }

    public int internalArrayEnd() {
        throw new UnsupportedOperationException();
    }
}
