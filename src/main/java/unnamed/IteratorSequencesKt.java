package unnamed;

import java.util.Iterator;

public class IteratorSequencesKt extends SequencesBase {
    /**
     * The iterator is shared, so the returned sequence can be iterated only once.
     */
    public static final <T> LazySequence<T> asSequence(final Iterator<? extends T> iterator) {
        ParamChecks.checkNotNullParameter(iterator, "<this>");
        return constrainOnce(new LazySequence<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) iterator;
            }
        });
    }

    public static final <T> LazySequence<T> constrainOnce(final LazySequence<? extends T> sequence) {
        ParamChecks.checkNotNullParameter(sequence, "<this>");
        // A sequence that is already a OnceSequence is returned as is, never wrapped twice.
        return !(sequence instanceof OnceSequence) ? new OnceSequence<>(sequence) : (LazySequence<T>) sequence;

    }
}
