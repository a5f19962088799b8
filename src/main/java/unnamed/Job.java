package unnamed;

import java.util.concurrent.CancellationException;

public interface Job extends Registry.Handler2 {

    /**
     * A single shared key instance.
     */
    Key KEY = Key.INSTANCE;

    boolean isActive();

    CancellationException getCancellationException();

    CompletionHandle invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, Function<? super Throwable, Unit> handler);

    void cancel(CancellationException cause);

    final class Key implements Registry.HandlerFactory<Job> {
        public static final Job.Key INSTANCE = new Job.Key();
    }

    final class JobDefaultImpls {
        public static <R> R foldContext(Job job, R operation, Function2<? super R, ? super Registry.Handler2, ? extends R> combiner) {
            return Registry.Handler2.DefaultImpls.fold(job, operation, combiner);
        }

        public static <E extends Registry.Handler2> E getElement(Job job, Registry.HandlerFactory<E> key) {
            return Registry.Handler2.DefaultImpls.get(job, key);
        }

        /** Fills in the arguments flagged in {@code defaultMask}: onCancelling = false, invokeImmediately = true. */
        public static CompletionHandle invokeOnCompletionDefault(Job job, boolean onCancelling, boolean invokeImmediately, Function handler, int defaultMask, Object superMarker) {
            if (superMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: invokeOnCompletion");
            }
            if ((defaultMask & 1) != 0) {
                onCancelling = false;
            }
            if ((defaultMask & 2) != 0) {
                invokeImmediately = true;
            }
            return job.invokeOnCompletion(onCancelling, invokeImmediately, handler);
        }

        public static Registry removeKey(Job job, Registry.HandlerFactory<?> key) {
            return Registry.Handler2.DefaultImpls.minusKey(job, key);
        }
    }

}
