/*
 * Static list helpers. emptyList() always returns the shared Kotlin EmptyList. listOf() gives that
 * list for no arguments and otherwise hands the array to asList2. copyOfList() returns an empty or
 * single-element list for sizes 0 and 1, and returns the argument itself for larger sizes.
 */
package unnamed;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public class CollectionUtilsKt {
   public static final <T> List<T> emptyList() {
      return (List)EmptyList.INSTANCE;
   }

   public static final <T> List<T> listOf(T... elements) {
      Intrinsics.checkNotNullParameter(elements, "elements");
      // Zero varargs give the shared empty instance rather than a new list.
      return elements.length > 0 ? ArrayUtilsKt.asList2(elements) : emptyList();
   }

   public static final <T> List<T> copyOfList(List<? extends T> list) {
      Intrinsics.checkNotNullParameter(list, "<this>");
      int size = list.size();
      List result;
      // When size is 2 or more, no copy is made, so later changes to the argument show through the
      // result.
      if (size != 0) {
         if (size != 1) {
            result = list;
         } else {
            Object element = list.get(0);
            result = CollectionsKt.listOf(element);
         }
      } else {
         result = emptyList();
      }

      return result;
   }

   public static final void throwIndexOverflow() {
      throw new ArithmeticException("Index overflow has happened.");
   }
}
