/*
 * ImmutableList over an Object array whose first length slots hold the elements; EMPTY is the
 * shared zero-length instance. The constructor stores the array as given, and internalArray
 * returns that same array, so writes to it show through the list.
 */
package unnamed;

public final class ImmutableObjectArray extends ImmutableList {

    public final transient Object[] elements;
    public final transient int length;
    public static final ImmutableList EMPTY = new ImmutableObjectArray(new Object[0], 0);

    public ImmutableObjectArray(Object[] elements, int length) {
        this.elements = elements;
        this.length = length;
    }

    @Override
    public final int copyIntoArray(Object[] objArr, int offset) {
        // Copies length elements into objArr at offset and returns the end index.
        System.arraycopy(this.elements, 0, objArr, offset, this.length);
        return offset + this.length;
    }

    @Override
    public final int internalArrayEnd() {
        // internalArrayStart 0 and internalArrayEnd length mark the live slice of internalArray,
        // matching size and copyIntoArray.
        return this.length;
    }

    @Override
    public final int internalArrayStart() {
        return 0;
    }

    @Override
    public final Object get(int i) {
        // Bounds come from length, not elements.length, since the array may be longer than the
        // list.
        IndexChecks.checkElementIndex(i, this.length, "index");
        Object[] objectArr = this.elements;
        if (null == objectArr[i]) {
            throw null;
        }
        return objectArr[i];
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override
    public final int size() {
        return this.length;
    }

}
