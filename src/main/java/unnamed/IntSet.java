package unnamed;

import com.badlogic.gdx.utils.Collections;
import com.badlogic.gdx.utils.GdxRuntimeException;
import java.util.NoSuchElementException;

/** An unordered set of integers. Zero values are allowed and are tracked outside the table.
 * <br>
 * Keys are rehashed with a multiplicative hash to spread them over the table.
 * <br>
 * This implementation uses linear probing with the backward shift algorithm for removal. */
public class IntSet {

    public int[] table;
    public int size;

    public final float loadFactor;
    public int threshold;

    /** Used by {@link #hashIndex(int)} to shift the upper bits of the multiplied key into the range of {@link #mask}. */
    public int shift;

    /** A bitmask used to confine hashcodes to the size of the table: the table size minus 1. */
    public int mask;

    /**
     * Zero marks an empty slot in table, so key 0 is kept in this flag instead. It still counts
     * toward size.
     */
    public boolean hasZero;

    /**
     * Two reusable iterators that alternate. Each call to iterator2 invalidates the previous one.
     */
    public transient IntSet.IntSetIterator keys;
    public transient IntSet.IntSetIterator valueIterator;

    /** Creates a new set with an initial capacity of 51 and a load factor of 0.8. */
    public IntSet () {
        this(51, 0.8f);
    }

    /** Creates a new set. */
    public IntSet (int initialCapacity, float loadFactor) {
        if (loadFactor <= 0 || loadFactor >= 1f) throw new IllegalArgumentException("loadFactor must be > 0 and < 1: " + loadFactor);
        this.loadFactor = loadFactor;

        // With a table size of 64 and load factor 0.8, threshold is 51 and mask is 63. shift is
        // 58, the leading zeros of mask in a long.
        int tableSize = HashTableUtil.tableSize(initialCapacity, loadFactor);
        threshold = (int)(tableSize * loadFactor);
        mask = tableSize - 1;
        shift = Long.numberOfLeadingZeros(mask);

        table = new int[tableSize];
    }

    /** @return true if the key was not already in the set, false if the key was already in the set. */
    public boolean add (int key) {
        if (key == 0) {
            if (hasZero) return false;
            hasZero = true;
            size++;
            return true;
        }
        int i = locateKey(key);
        if (i >= 0) return false;
        int[] table = this.table;
        table[-(i + 1)] = key;
        // size includes the zero key, so it also counts toward the resize. threshold stays below
        // the table length, so locateKey always meets an empty slot and ends.
        if (++size >= threshold) resize(table.length << 1);
        return true;
    }

    /**
     * Only for keys that are non-zero and absent, when a free slot exists. resize relies on this.
     */
    public final void insert (int key) {
        int[] table = this.table;
        int index;
        for (index = hashIndex(key); table[index] != 0; index = (index + 1) & mask) {
        }
        table[index] = key;
    }

    public boolean contains (int key) {
        if (key == 0) return hasZero;
        return locateKey(key) >= 0;
    }



    /**
     * Unless allocateIterators is set, nested use fails. The earlier iterator throws on next()
     * once a new one is handed out.
     */
    public IntSet.IntSetIterator iterator2 () {
        if (Collections.allocateIterators) return new IntSetIterator(this);
        if (keys == null) {
            keys = new IntSet.IntSetIterator(this);
            valueIterator = new IntSet.IntSetIterator(this);
        }
        if (!keys.valid) {
            keys.reset();
            keys.valid = true;
            valueIterator.valid = false;
            return keys;
        }
        valueIterator.reset();
        valueIterator.valid = true;
        keys.valid = false;
        return valueIterator;
    }

    /** Returns the index of {@code item}, or -(index of the empty slot where it would go + 1) if it is absent. */
    public final int locateKey (final int item) {
        final int[] table = this.table;
        for (int i = hashIndex(item); ; i = (i + 1) & mask) {
            final int other = table[i];
            if (other == 0) return -(i + 1); // Empty space is available.
            if (other == item) return i; // Same item was found.
        }
    }

    public boolean equals (Object obj) {
        if (!(obj instanceof IntSet)) return false;
        IntSet other = (IntSet)obj;
        if (other.size != size) return false;
        if (other.hasZero != hasZero) return false;
        int[] table = this.table;
        for (int i = 0, n = table.length; i < n; i++) {
            if (table[i] != 0 && !other.contains(table[i])) return false;
        }
        return true;
    }

    /**
     * The int key is promoted to long before multiplying. The top bits give an index: with shift
     * 58, the result lies in 0..63.
     */
    public int hashIndex(int key) {
        return (int) ((key * -7046029254386353131L) >>> shift);
    }

    public boolean remove (int key) {
        if (key == 0) {
            if (!hasZero) return false;
            hasZero = false;
        } else {
            int i = locateKey(key);
            if (i < 0) return false;
            int[] table = this.table;
            int mask = this.mask, next = (i + 1) & mask, slot;
            // Shift back following keys that would otherwise become unreachable
            while ((slot = table[next]) != 0) {
                int placement = hashIndex(slot);
                // The key at next moves into the gap only if its home slot is not cyclically
                // between the gap and next. For example, with mask 7, gap 2, next 3 and home 1,
                // the distances are 2 and 1, so it moves.
                if (((next - placement) & mask) > ((i - placement) & mask)) {
                    table[i] = slot;
                    i = next;
                }
                next = (next + 1) & mask;
            }
            table[i] = 0;
        }
        size--;
        return true;
    }

    public final void resize (int newSize) {
        int oldCapacity = table.length;
        threshold = (int)(newSize * loadFactor);
        mask = newSize - 1;
        shift = Long.numberOfLeadingZeros(mask);

        int[] oldTable = table;

        table = new int[newSize];
        // Keys are re-placed with the new mask and shift. Zero never enters the table.
        if (size > 0)
            for (int i = 0; i < oldCapacity; i++) {
                int key = oldTable[i];
                if (key != 0) insert(key);
            }
    }

    /**
     * A sum of keys plus size is independent of the table layout, so equal sets give equal hashes.
     */
    public int hashCode () {
        int h = size;
        int[] table = this.table;
        for (int i = 0, n = table.length; i < n; i++) {
            if (table[i] != 0) h += table[i];
        }
        return h;
    }

    public String toString () {
        if (size == 0) return "[]";
        StringBuilder buffer = new StringBuilder(32);
        buffer.append('[');
        int[] table = this.table;
        int i = table.length;
        // Zero is printed first, then the table is walked from the end.
        if (hasZero)
            buffer.append("0");
        else {
            while (i-- > 0) {
                int key = table[i];
                if (key == 0) continue;
                buffer.append(key);
                break;
            }
        }
        while (i-- > 0) {
            int key = table[i];
            if (key == 0) continue;
            buffer.append(", ");
            buffer.append(key);
        }
        buffer.append(']');
        return buffer.toString();
    }

    public static class IntSetIterator {
        public boolean hasNext;

        public final IntSet set;
        public int nextIndex, currentIndex;
        public boolean valid = true;

        public IntSetIterator (IntSet set) {
            this.set = set;
            reset();
        }

        public void reset () {
            // A nextIndex of -1 stands for the zero key, and currentIndex -2 means next() has not
            // run yet.
            currentIndex = -2;
            nextIndex = -1;
            if (set.hasZero)
                hasNext = true;
            else
                findNextIndex();
        }

        public void findNextIndex () {
            hasNext = false;
            int[] key = set.table;
            for (int n = key.length; ++nextIndex < n;) {
                if (key[nextIndex] != 0) {
                    hasNext = true;
                    break;
                }
            }
        }



        public int next () {
            if (!hasNext) throw new NoSuchElementException();
            if (!valid) throw new GdxRuntimeException("#iterator() cannot be used nested.");
            // An index of -1 yields the zero key kept outside the table.
            int key = nextIndex == -1 ? 0 : set.table[nextIndex];
            currentIndex = nextIndex;
            findNextIndex();
            return key;
        }
    }
}
