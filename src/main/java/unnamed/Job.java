/*
 * Declares a coroutine job as a coroutine context element that can report whether it is active,
 * give its cancellation exception, register completion handlers and be cancelled. The nested
 * helper class gives static versions of the context operations and fills in default arguments, so
 * implementing classes can forward their calls to it.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.DisposableHandle;

public interface Job extends CoroutineContext.Element {

    /**
     * Every job shares this one key, so a context holds at most one job under it.
     */
    Key KEY = Key.INSTANCE;

    boolean isActive();

    CancellationException getCancellationException();

    DisposableHandle invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, Function1<? super Throwable, Unit> handler);

    void cancel(CancellationException cause);

    final class Key implements CoroutineContext.Key<Job> {
        public static final Job.Key INSTANCE = new Job.Key();
    }

    /**
     * Each method here takes the job as its first argument and forwards it to
     * CoroutineContext.Element.DefaultImpls, except invokeOnCompletionDefault, which fills in
     * defaults and calls the job directly.
     */
    final class JobDefaultImpls {
        public static <R> R foldContext(Job job, R operation, Function2<? super R, ? super CoroutineContext.Element, ? extends R> combiner) {
            return CoroutineContext.Element.DefaultImpls.fold(job, operation, combiner);
        }

        public static <E extends CoroutineContext.Element> E getElement(Job job, CoroutineContext.Key<E> key) {
            return CoroutineContext.Element.DefaultImpls.get(job, key);
        }

        /** Fills in the arguments flagged in {@code defaultMask}: onCancelling = false, invokeImmediately = true. */
        public static DisposableHandle invokeOnCompletionDefault(Job job, boolean onCancelling, boolean invokeImmediately, Function1 handler, int defaultMask, Object superMarker) {
            if (superMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: invokeOnCompletion");
            }
            // Bit 1 of the mask marks onCancelling as defaulted and bit 2 marks invokeImmediately;
            // a mask of 3 gives false and true whatever was passed.
            if ((defaultMask & 1) != 0) {
                onCancelling = false;
            }
            if ((defaultMask & 2) != 0) {
                invokeImmediately = true;
            }
            return job.invokeOnCompletion(onCancelling, invokeImmediately, handler);
        }

        public static CoroutineContext removeKey(Job job, CoroutineContext.Key<?> key) {
            return CoroutineContext.Element.DefaultImpls.minusKey(job, key);
        }
    }

}
