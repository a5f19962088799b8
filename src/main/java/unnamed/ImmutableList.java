/*
 * Base class for read-only random-access lists built on ReadOnlyCollection. Every mutator throws
 * UnsupportedOperationException, and queries, equality, hashing and iteration use only the size()
 * and get(int) that subclasses supply. Instances come from copyOf or create, which return the
 * single shared EMPTY list for zero length. Iterators and sublists are views over the same list,
 * not copies.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import javax.annotation.CheckForNull;

public abstract class ImmutableList
    extends ReadOnlyCollection
    implements List, RandomAccess {

    public static final int INITIAL = 0;

    /**
     * Shared iterator handed out for every empty list, so listIterator allocates nothing for them.
     */
    public static final AbstractListIterator EMPTY_ITERATOR =
	new ReadOnlyListView(ImmutableObjectArray.EMPTY, 0);
    
    public static ImmutableList copyOf(Collection collection) {
	if (!(collection instanceof ReadOnlyCollection)) {
	    // A foreign collection is snapshotted into an array and rejected at its first null with
	    // that index, so [a, null] fails with "at index 1".
	    Object objs[] = collection.toArray();

	    for (int i = 0; i < objs.length; i++)
		if (objs[i] == null)
		    throw new NullPointerException("at index " + i);
	    
	    return create(objs, objs.length);
	}

	ImmutableList immutablelist;

	// A read-only collection is reused through asList unless that list is a partial view, in which
	// case it is copied into a new array.
	if ((immutablelist = ((ReadOnlyCollection)collection).asList()).isPartialView()) {
	    Object objs[] = immutablelist.toArray();
	    return create(objs, objs.length);
	}
	else
	    return immutablelist;
    }

    public static ImmutableList create(Object[] objs, int i) {
	if (i == 0)
	    return ImmutableObjectArray.EMPTY;
	else
	    return new ImmutableObjectArray(objs, i);
    }

    public static ImmutableList empty() {
	return ImmutableObjectArray.EMPTY;
    }
    
    @Override
    @Deprecated
    public final void add(int index, Object object) { throw new UnsupportedOperationException(); }
    
    @Override
    @Deprecated
    public final boolean addAll(int index, Collection collection) { throw new UnsupportedOperationException(); }
    
    @Override
    public int copyIntoArray(Object objs[], int index) {
	int i = size();

	for (int j = 0; j < i; j++) objs[index + j] = get(j);

	return index + i;
    }

    @Override
    public final boolean contains(@CheckForNull Object object) {
	return (indexOf(object) >= 0);
    }

    @Override
    public final boolean equals(@CheckForNull Object object) {
	if (object == this)
	    return true;

	if ((object instanceof List)) {
	    List list = (List)object;
	    int size = size();

	    if (size == list.size()) {

		// RandomAccess lists are compared by index. Other lists are walked with two iterators, and
		// the result is true only if both run out together with every pair equal.
		if ((list instanceof RandomAccess)) {

		    for (int i = 0; i < size; i++)
			if (!NullSafeEquals.equal(get(i), list.get(i)))
			    return false;

		    return true;

		}
		else {

		    Iterator it = iterator();
                    Iterator sublistIt = list.iterator();
                    
		    do {
			if (!it.hasNext())
			    return !sublistIt.hasNext();
			
		    } while (sublistIt.hasNext() && NullSafeEquals.equal(
			it.next(), sublistIt.next()));
		}
	    }
	}
	return false;
    }

    @Override
    @Deprecated
    public final ImmutableList asList() {
	return this;
    }

    @Override
    public final ReadOnlyIterator unmodifiableIterator() {
	return listIterator(0);
    }

    @Override
    public final int hashCode() {
	int size = size();
	// Follows the List.hashCode formula, so it agrees with other lists holding equal elements;
	// element hashes 2 and 5 give (1*31+2)*31+5 = 1028.
	int i = 1;
	
	for (int j = 0; j < size; j++) {
	    Object object = get(j);
	    i = i * 31 + object.hashCode();
	}
	return i;
    }

    @Override
    public final int indexOf(@CheckForNull Object object) {
	// Null is reported absent without scanning.
	if (object == null)
	    return -1;

	int size = size();

	for (int i = 0; i < size; i++)
	    if (object.equals(get(i)))
		return i;

	return -1;
    }

    @Override
    public final Iterator iterator() {
	return listIterator(0);
    }

    @Override
    public ImmutableList subList(int fromIndex, int toIndex) {
	IndexChecks.checkPositionIndexes(fromIndex, toIndex, size());
        int newSize = toIndex - fromIndex;
        // A full range returns this list and an empty range returns the shared EMPTY list; any
        // other range gets a SubListView over this list.
        if (newSize == size())
            return this;
        else if (newSize == 0)
            return ImmutableObjectArray.EMPTY;
	else
            return new SubListView(this, fromIndex, newSize);
    }

    @Override
    public final int lastIndexOf(@CheckForNull Object object) {
	if (object == null)
	    return -1;

	for (int i = size() - 1; i >= 0; i--)
	    if (object.equals(get(i)))
		return i;

	return -1;
    }

    @Override
    public final ListIterator listIterator() {
	return listIterator(0);
    }

    @Override
    public final AbstractListIterator listIterator(int index) {
	// index may equal size(), the position just past the last element.
	IndexChecks.checkPositionIndex(index, size(), "index");

	if (isEmpty())
	    return EMPTY_ITERATOR;
	else
	    return new ReadOnlyListView(this, index);
    }
    
    @Override
    @Deprecated
    public final Object remove(int index) { throw new UnsupportedOperationException(); }
    
    @Override
    @Deprecated
    public final Object set(int index, Object object) { throw new UnsupportedOperationException(); }
}
