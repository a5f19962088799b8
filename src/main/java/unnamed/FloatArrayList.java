/*
 * Growable list of primitive floats that boxes values only at the List interface. Values live in
 * the first size slots of elements, mutators call ensureIsMutable first, and a full array grows to
 * size*3/2+1. addAll copies raw arrays when given another FloatArrayList, and equals and hashCode
 * compare bit patterns.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.RandomAccess;

public final class FloatArrayList extends AbstractProtobufList implements RandomAccess, FloatList {
    /**
     * Built with capacity 0 and with false passed to the superclass, where every other constructor
     * call here passes true.
     */
    public static final FloatArrayList EMPTY;
    /**
     * Capacity may exceed size, and slots at or beyond size hold no live values.
     */
    public float[] elements;
    public int size;

    static {
        FloatArrayList floatArrayList = new FloatArrayList(new float[0], 0, false);
        EMPTY = floatArrayList;
    }

    /**
     * The default capacity is 10.
     */
    public FloatArrayList() {
        this(new float[10], 0, true);
    }

    public FloatArrayList(float[] fArr, int i, boolean z) {
        super(z);
        this.elements = fArr;
        this.size = i;
    }

    @Override
    public final void add(int i, Object obj) {
        float floatValue = ((Float) obj).floatValue();
        ensureIsMutable();
        // An index equal to size appends.
        if (i < 0 || i > this.size) {
            throw new IndexOutOfBoundsException(outOfBoundsMessage(i));
        }
        float[] fArr = this.elements;
        int i2 = this.size;
        if (i2 < fArr.length) {
            System.arraycopy(fArr, i, fArr, i + 1, i2 - i);
        } else {
            // When the array is full, for example at size 10, the new array holds 16, and the two
            // copies leave a gap at index i.
            float[] fArr2 = new float[((i2 * 3) / 2) + 1];
            System.arraycopy(fArr, 0, fArr2, 0, i);
            System.arraycopy(this.elements, i, fArr2, i + 1, this.size - i);
            this.elements = fArr2;
        }
        this.elements[i] = floatValue;
        this.size++;
        this.modCount++;
    }

    @Override
    public final boolean add(Object obj) {
        addFloat(((Float) obj).floatValue());
        return true;
    }

    @Override
    public final boolean addAll(Collection collection) {
        ensureIsMutable();
        byte[] emptyByteArray = Internal.EMPTY_BYTE_ARRAY;
        Objects.requireNonNull(collection);
        if (!(collection instanceof FloatArrayList)) {
            return super.addAll(collection);
        }
        FloatArrayList floatArrayList = (FloatArrayList) collection;
        int i = floatArrayList.size;
        // An empty source changes nothing and returns false.
        if (i == 0) {
            return false;
        }
        int i2 = this.size;
        // Checks that the int sum cannot overflow before the array is sized.
        if (Integer.MAX_VALUE - i2 < i) {
            throw new OutOfMemoryError();
        }
        int i3 = i2 + i;
        float[] fArr = this.elements;
        if (i3 > fArr.length) {
            // Grows to exactly the combined size instead of by the usual 1.5 factor.
            this.elements = Arrays.copyOf(fArr, i3);
        }
        System.arraycopy(floatArrayList.elements, 0, this.elements, this.size, floatArrayList.size);
        this.size = i3;
        this.modCount++;
        return true;
    }

    @Override
    public final boolean contains(Object obj) {
        return indexOf(obj) != -1;
    }

    public final void addFloat(float f) {
        ensureIsMutable();
        int i = this.size;
        float[] fArr = this.elements;
        if (i == fArr.length) {
            // From capacity 0 this grows to 1, and from 10 to 16.
            float[] fArr2 = new float[((i * 3) / 2) + 1];
            System.arraycopy(fArr, 0, fArr2, 0, i);
            this.elements = fArr2;
        }
        float[] fArr3 = this.elements;
        int i2 = this.size;
        this.size = i2 + 1;
        fArr3[i2] = f;
    }

    /**
     * Produces, for example, "Index:5, Size:3".
     */
    public final String outOfBoundsMessage(int i) {
        StringBuilder sb = new StringBuilder(35);
        sb.append("Index:");
        sb.append(i);
        sb.append(", Size:");
        sb.append(this.size);
        return sb.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FloatArrayList)) {
            return super.equals(obj);
        }
        FloatArrayList floatArrayList = (FloatArrayList) obj;
        if (this.size != floatArrayList.size) {
            return false;
        }
        float[] fArr = floatArrayList.elements;
        for (int i = 0; i < this.size; i++) {
            // Comparing bits makes NaN equal NaN and makes 0.0f differ from -0.0f.
            if (Float.floatToIntBits(this.elements[i]) != Float.floatToIntBits(fArr[i])) {
                return false;
            }
        }
        return true;
    }

    public final void checkIndex(int i) {
        if (i < 0 || i >= this.size) {
            throw new IndexOutOfBoundsException(outOfBoundsMessage(i));
        }
    }

    @Override
    public final Object get(int i) {
        checkIndex(i);
        return Float.valueOf(this.elements[i]);
    }

    @Override
    public final int hashCode() {
        int i = 1;
        for (int i2 = 0; i2 < this.size; i2++) {
            // Gives the same result as List.hashCode over the boxed values, since Float.hashCode
            // is floatToIntBits.
            i = (i * 31) + Float.floatToIntBits(this.elements[i2]);
        }
        return i;
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Float)) {
            return -1;
        }
        float floatValue = ((Float) obj).floatValue();
        int i = this.size;
        for (int i2 = 0; i2 < i; i2++) {
            // Uses == instead of bit comparison, unlike equals, so NaN is never found and 0.0f
            // matches -0.0f.
            if (this.elements[i2] == floatValue) {
                return i2;
            }
        }
        return -1;
    }

    @Override
    public final ProtobufList mutableCopyWithCapacity(int i) {
        // A capacity below the current size is rejected, and the copy is mutable whatever this
        // list is.
        if (i < this.size) {
            throw new IllegalArgumentException();
        }
        return new FloatArrayList(Arrays.copyOf(this.elements, i), this.size, true);
    }

    @Override
    public final void removeRange(int i, int i2) {
        ensureIsMutable();
        if (i2 < i) {
            throw new IndexOutOfBoundsException("toIndex < fromIndex");
        }
        float[] fArr = this.elements;
        // Example: with size 5, removing range 1 to 3 moves slots 3 and 4 down to 1 and 2, leaving
        // size 3. Only to < from is checked here.
        System.arraycopy(fArr, i2, fArr, i, this.size - i2);
        this.size -= i2 - i;
        this.modCount++;
    }

    @Override
    public final Object set(int i, Object obj) {
        float floatValue = ((Float) obj).floatValue();
        ensureIsMutable();
        checkIndex(i);
        float[] fArr = this.elements;
        // Returns the old value. modCount is not bumped because the size stays the same.
        float f = fArr[i];
        fArr[i] = floatValue;
        return Float.valueOf(f);
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final Object remove(int i) {
        ensureIsMutable();
        checkIndex(i);
        float[] fArr = this.elements;
        float f = fArr[i];
        int i2 = this.size;
        // Removing the last element needs no shift, and the stale value past size is ignored.
        if (i < i2 - 1) {
            System.arraycopy(fArr, i + 1, fArr, i, (i2 - i) - 1);
        }
        this.size--;
        this.modCount++;
        return Float.valueOf(f);
    }
}
