package unnamed;

/**
 * Only the first length slots count; the elements array may be longer.
 */
public final class ImmutableObjectArray extends ro1 {

    public final transient Object[] elements;
    public final transient int length;
    public static final ro1 EMPTY = new ImmutableObjectArray(new Object[0], 0);

    public ImmutableObjectArray(Object[] elements, int length) {
        this.elements = elements;
        this.length = length;
    }

    @Override
    public final int c(Object[] objArr, int offset) {
        // Copies length elements to the start of objArr and returns that count.
        System.arraycopy(this.elements, 0, objArr, 0, this.length);
        return this.length;
    }

    @Override
    public final int d() {
        return this.length;
    }

    @Override
    public final int e() {
        return 0;
    }

    @Override
    public final Object get(int i) {
        dn1.a(i, this.length, "index");
        Object[] objectArr = this.elements;
        if (null == objectArr[i]) {
            // throw null raises a NullPointerException for a null slot.
            throw null;
        }
        return objectArr[i];
    }

    @Override
    public final boolean h() {
        return false;
    }

    @Override
    public final Object[] i() {
        // Returns the backing array itself, not a copy.
        return this.elements;
    }

    @Override
    public final int size() {
        return this.length;
    }

}
