/*
 * Declares something that hands out an Iterator over items of type T.
 */
package unnamed;

import java.util.Iterator;

public interface ItemSource2<T> {
    Iterator<T> iterator();
}
