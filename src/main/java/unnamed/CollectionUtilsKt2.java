/*
 * Kotlin-style helpers that drain a Sequence into a collection: toMutableList fills a new
 * ArrayList through toCollection, and toList passes that list on to CollectionUtilsKt.copyOfList.
 * Each call takes a fresh iterator and does not return for an endless sequence.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

public class CollectionUtilsKt2
{
    /**
     * Elements are appended in iteration order and the given destination itself is returned, so an
     * empty sequence leaves it unchanged.
     */
    public static final <T, C extends Collection<? super T>> C toCollection(final Sequence<? extends T> $this$toCollection, final C destination) {
        Intrinsics.checkNotNullParameter($this$toCollection, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        final Iterator<? extends T> iterator = $this$toCollection.iterator();
        while (iterator.hasNext()) {
            final T e = iterator.next();
            destination.add(e);
        }
        return destination;
    }
    
    public static final <T> List<T> toList(final Sequence<? extends T> $this$toList) {
        Intrinsics.checkNotNullParameter($this$toList, "<this>");
        return CollectionUtilsKt.copyOfList(toMutableList($this$toList));
    }
    
    public static final <T> List<T> toMutableList(final Sequence<? extends T> $this$toMutableList) {
        Intrinsics.checkNotNullParameter($this$toMutableList, "<this>");
        return toCollection($this$toMutableList, new ArrayList<T>());
    }
}
