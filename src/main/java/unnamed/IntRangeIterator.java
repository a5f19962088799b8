/*
 * Iterates integers from start toward end by a positive or negative step, and marks itself
 * exhausted once it has returned end.
 */
package unnamed;

import java.util.NoSuchElementException;
import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {
    public final int step;
    public final int end;
    public int current;
    public boolean hasMore;

    public IntRangeIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        // The range is empty when start is already past end in the step's direction, e.g. (5, 1,
        // 1).
        this.hasMore = step > 0 ? start <= end : start >= end;
        this.current = hasMore ? start : end;
    }

    @Override
    public int nextInt() {
        int val = current;

        if (val == end) {
            if (!hasMore) {
                throw new NoSuchElementException();
            }

            hasMore = false;
        } else {
            current = val + step;
        }

        return val;
    }

    @Override
    public boolean hasNext() {
        return hasMore;
    }
}
