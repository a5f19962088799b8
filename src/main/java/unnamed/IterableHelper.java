/*
 * Returns the first element from the iterable's iterator, or null when the iterator has none.
 */
package unnamed;

import java.util.Iterator;

public final class IterableHelper {

  public static Object firstOrNull(Iterable iterable, Object ignored) {
    Iterator it = iterable.iterator();
    if (it.hasNext())
      return it.next();
    return null;
  }
}
