/*
 * Lazily creates one shared instance and two libgdx Sort objects, then reuses them on later calls.
 */
package unnamed;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import java.util.Comparator;

public class ArraySorter {
    public Sort objectSorter;
    public Sort primitiveSorter;

    public static ArraySorter instance;

    /**
     * Returns the same instance on every call after the first call creates it.
     */
    public static ArraySorter getInstance() {
        if (instance == null) {
            instance = new ArraySorter();
        }
        return instance;
    }

    public <T> void sortList(ObjectList<T> list, Comparator<? super T> comparator) {
        if (objectSorter == null) objectSorter = new Sort();
        // Sorts only items[0, size), so the spare slots past size in the backing array stay
        // untouched.
        objectSorter.sort(list.items, comparator, 0, list.size);
    }

    public void sortObjects(Object[] array, int fromIndex, int toIndex) {
        if (primitiveSorter == null) primitiveSorter = new Sort();
        // Uses the elements' natural ordering; toIndex is exclusive.
        primitiveSorter.sort(array, fromIndex, toIndex);
    }

    public <T> void sortArray(T[] array, Comparator<? super T> comparator, int fromIndex, int toIndex) {
        if (objectSorter == null) objectSorter = new Sort();
        objectSorter.sort(array, comparator, fromIndex, toIndex);
    }
}
