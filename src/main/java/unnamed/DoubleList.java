/*
 * A resizable list of primitive doubles that exposes its values through the boxed list interface
 * of MutableListBase. Values live in elements[0, size); slots past size are spare capacity and may
 * hold stale values. Mutating methods first call ensureMutable, so lists built with mutable false
 * reject changes, and structural changes bump modCount. Single additions grow the array by half
 * plus one, while addAll grows it to exactly the needed length.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.RandomAccess;

public final class DoubleList extends MutableListBase implements RandomAccess, IndexedList {
    /**
     * Shared empty instance, created with mutable false.
     */
    public static final DoubleList EMPTY = new DoubleList(new double[0], 0, false);
    public double[] elements;
    public int size;

    /**
     * Starts with room for 10 values.
     */
    public DoubleList() {
        this(new double[10], 0, true);
    }

    /**
     * Uses the given array directly as storage; size must not exceed its length.
     */
    public DoubleList(double[] elements, int size, boolean mutable) {
        super(mutable);
        this.elements = elements;
        this.size = size;
    }

    @Override
    public final void add(int index, Object element) {
        // Unboxing happens before the mutability and index checks, so a non-Double element fails
        // with a cast error first.
        double item = ((Double) element).doubleValue();
        this.ensureMutable();
        // index == size is allowed and appends the value.
        if (index < 0 || index > this.size) {
            throw new IndexOutOfBoundsException(this.outOfBoundsMessage(index));
        }
        int n = this.size;
        if (n < this.elements.length) {
            System.arraycopy(this.elements, index, this.elements, index + 1, n - index);
        } else {
            // Grows to n * 3 / 2 + 1, so 10 becomes 16 and 0 becomes 1; the head and tail are
            // copied around a one-slot gap for the new value.
            double[] grown = new double[n * 3 / 2 + 1];
            System.arraycopy(this.elements, 0, grown, 0, index);
            System.arraycopy(this.elements, index, grown, index + 1, this.size - index);
            this.elements = grown;
        }
        this.elements[index] = item;
        ++this.size;
        this.modCount++;
    }

    @Override
    public final boolean add(Object element) {
        double item = ((Double) element).doubleValue();
        this.addDouble(item);
        return true;
    }

    @Override
    public final boolean addAll(Collection collection) {
        this.ensureMutable();
        byte[] emptyBytes = ArrayHelper.arrayCopyPadding;
        Objects.requireNonNull(collection);
        if (!(collection instanceof DoubleList)) {
            return super.addAll(collection);
        }
        DoubleList doubles = (DoubleList) collection;
        int n = doubles.size;
        if (n == 0) {
            return false;
        }
        int currentSize = this.size;
        // Equivalent to currentSize + n > Integer.MAX_VALUE, checked without overflowing.
        if (0x7FFFFFFF - currentSize < n) {
            throw new OutOfMemoryError();
        }
        int newSize = currentSize + n;
        double[] current = this.elements;
        if (newSize > current.length) {
            // Grows to exactly newSize, leaving no spare room.
            this.elements = Arrays.copyOf(current, newSize);
        }
        System.arraycopy(doubles.elements, 0, this.elements, this.size, doubles.size);
        this.size = newSize;
        this.modCount++;
        return true;
    }

    @Override
    public final boolean contains(Object element) {
        int n = this.indexOf(element);
        return n != -1;
    }

    public final void addDouble(double item) {
        this.ensureMutable();
        int n = this.size;
        double[] current = this.elements;
        if (n == current.length) {
            double[] grown = new double[n * 3 / 2 + 1];
            System.arraycopy(current, 0, grown, 0, n);
            this.elements = grown;
        }
        this.elements[this.size++] = item;
    }

    public final String outOfBoundsMessage(int index) {
        return "Index:" + index + ", Size:" + this.size;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof DoubleList)) {
            return super.equals(object);
        }
        DoubleList doubles = (DoubleList) object;
        if (this.size != doubles.size) {
            return false;
        }
        double[] otherElements = doubles.elements;
        int n = 0;
        while (n < this.size) {
            // Compares bit patterns, so NaN equals NaN and 0.0 differs from -0.0; indexOf compares
            // with ==, where the reverse holds.
            long bits = Double.doubleToLongBits(this.elements[n]);
            long otherBits = Double.doubleToLongBits(otherElements[n++]);
            if (bits == otherBits) continue;
            return false;
        }
        return true;
    }

    public final void checkIndex(int index) {
        if (index < 0 || index >= this.size) {
            throw new IndexOutOfBoundsException(this.outOfBoundsMessage(index));
        }
    }

    @Override
    public final Object get(int index) {
        this.checkIndex(index);
        return this.elements[index];
    }

    @Override
    public final int hashCode() {
        int hash = 1;
        for (int i = 0; i < this.size; ++i) {
            long bits = Double.doubleToLongBits(this.elements[i]);
            byte[] emptyBytes = ArrayHelper.arrayCopyPadding;
            // Uses the same per-element hash as Double.hashCode combined with 31, which matches
            // the List hash of the same values boxed.
            hash = hash * 31 + (int) (bits ^ bits >>> 32);
        }
        return hash;
    }

    @Override
    public final int indexOf(Object object) {
        boolean isDouble = object instanceof Double;
        if (!isDouble) {
            return -1;
        }
        double item = ((Double) object).doubleValue();
        int n = this.size;
        for (int i = 0; i < n; ++i) {
            if (this.elements[i] != item) continue;
            return i;
        }
        return -1;
    }

    @Override
    public final TrimmableList snapshot(int newCapacity) {
        // Copies into a new mutable list whose capacity is newCapacity, which must be at least
        // size.
        if (newCapacity < this.size) {
            throw new IllegalArgumentException();
        }
        return new DoubleList(Arrays.copyOf(this.elements, newCapacity), this.size, true);
    }

    @Override
    public final Object remove(int index) {
        this.ensureMutable();
        this.checkIndex(index);
        double[] current = this.elements;
        double d = current[index];
        int n = this.size;
        // Shifts only when the removed element is not the last; the vacated last slot keeps its
        // old value.
        if (index < n - 1) {
            System.arraycopy(current, index + 1, current, index, n - index - 1);
        }
        --this.size;
        this.modCount++;
        return Double.valueOf(d);
    }

    @Override
    public final void removeRange(int fromIndex, int toIndex) {
        this.ensureMutable();
        if (toIndex < fromIndex) {
            throw new IndexOutOfBoundsException("toIndex < fromIndex");
        }
        double[] current = this.elements;
        // Moves the tail [toIndex, size) down to fromIndex: with size 5, the range [1, 3) copies 2
        // values from index 3 to 1 and leaves size 3.
        System.arraycopy(current, toIndex, current, fromIndex, this.size - toIndex);
        this.size -= toIndex - fromIndex;
        this.modCount++;
    }

    @Override
    public final Object set(int index, Object element) {
        double item = ((Double) element).doubleValue();
        this.ensureMutable();
        this.checkIndex(index);
        double[] current = this.elements;
        double d = current[index];
        // Replaces the value in place without changing modCount, since the size stays the same.
        current[index] = item;
        return Double.valueOf(d);
    }

    @Override
    public final int size() {
        return this.size;
    }

}
