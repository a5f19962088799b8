/*
 * A read-only set view over a map's entries. Its size comes from the stored count and membership
 * is checked against the backing map. Iteration and array copying go through the list view that
 * createAsList builds.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

import javax.annotation.CheckForNull;

public final class ImmutableEntrySet extends ImmutableCollectionBase {
   public final transient ImmutableMap map;
   public final transient Object[] entries;
   public final transient int count;

   public ImmutableEntrySet(ImmutableMap map, Object[] entries, int i, int count) {
      this.map = map;
      this.entries = entries;
      this.count = count;
   }

   @Override
   public final int copyIntoArray(Object[] dst, int offset) {
      return this.asList().copyIntoArray(dst, offset);
   }

   protected boolean isPartialView() {
      throw new AbstractMethodError();
   }

   @Override
   public final boolean contains(@CheckForNull Object object) {
      if (object instanceof Map.Entry) {
         Map.Entry entry = (Map.Entry)object;
         Object key = entry.getKey();
         Object value = entry.getValue();
         // An entry matches only when its value is non-null and equals the map's value for its
         // key, so an entry holding a null value is never contained.
         if (value != null && value.equals(this.map.get(key))) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final ReadOnlyIterator unmodifiableIterator() {
      // Iteration starts at index 0 of the list view, so entries come in that list's order.
      return this.asList().listIterator(0);
   }

   @Override
   public final Iterator iterator() {
      return this.asList().listIterator(0);
   }

   @Override
   public final ImmutableList createAsList() {
      return new EntrySetAsList(this);
   }

   @Override
   public final int size() {
      return this.count;
   }

   public static int countOf(ImmutableEntrySet that) {
      return that.count;
   }

   public static Object[] entriesOf(ImmutableEntrySet that) {
      return that.entries;
   }
}
