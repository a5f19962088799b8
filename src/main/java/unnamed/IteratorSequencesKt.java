/*
 * Turns an iterator into a Kotlin Sequence and limits any sequence to a single iteration.
 * asSequence hands back the same iterator each time it is asked, then wraps it with constrainOnce,
 * so a second iteration fails instead of seeing an exhausted iterator.
 */
package unnamed;

import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.ConstrainedOnceSequence;
import kotlin.sequences.Sequence;

public class IteratorSequencesKt {
    public static final <T> Sequence<T> asSequence(final Iterator<? extends T> iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        return constrainOnce(new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                // The same captured iterator is returned on every call, which is why the one-pass
                // limit above is needed.
                return (Iterator<T>) iterator;
            }
        });
    }

    public static final <T> Sequence<T> constrainOnce(final Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // A sequence that is already a ConstrainedOnceSequence is returned as is, never wrapped twice.
        return !(sequence instanceof ConstrainedOnceSequence) ? new ConstrainedOnceSequence<>(sequence) : (Sequence<T>) sequence;

    }
}
