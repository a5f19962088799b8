/*
 * Presents a RawList as a java.util.List marked RandomAccess. Size, raw access and toList go to
 * the wrapped delegate, while iteration uses the wrapper's own iterator classes. unwrap returns
 * the delegate.
 */
package unnamed;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

@Deprecated
public final class RandomAccessListWrapper extends AbstractList implements RandomAccess, RawList {
    public final RawList delegate;

    public RandomAccessListWrapper(RawList delegate) {
        this.delegate = delegate;
    }

    public static RawList unwrap(RandomAccessListWrapper randomAccessListWrapper) {
        return randomAccessListWrapper.delegate;
    }

    @Override // unnamed.RawList
    public final Object getRaw(int index) {
        return this.delegate.getRaw(index);
    }

    @Override // unnamed.RawList
    public final List toList() {
        return this.delegate.toList();
    }

    @Override // unnamed.RawList
    public final RawList asSelf() {
        // Returns the wrapper, not the delegate; unwrap is the way back to the delegate.
        return this;
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.List
    public final Iterator iterator() {
        // Both iterator types are built from the wrapper rather than from the delegate.
        return new WrapperIterator(this);
    }

    @Override // java.util.AbstractList, java.util.List
    public final ListIterator listIterator(int index) {
        return new WrapperListIterator(this, index);
    }

    @Override // java.util.AbstractCollection
    public final int size() {
        return this.delegate.size();
    }

    @Override // java.util.AbstractList, java.util.List
    public final Object get(int index) {
        // Requires the delegate to be a RawArrayList; any other RawList makes this throw
        // ClassCastException.
        return ((RawArrayList) this.delegate).get(index);
    }
}
