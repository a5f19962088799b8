/*
 * Coroutine that reports its outcome to a wrapped continuation. A plain resume hands the result to
 * the delegate directly, while completion re-dispatches it through the delegate's interceptor with
 * cancellation checks. It is marked as scoped, and its stack-frame chain continues into the
 * delegate when the delegate is itself a frame.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.CompletionStateKt;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public class DelegatingObserver<T> extends AbstractCoroutine<T> implements CoroutineStackFrame {
    public Continuation<T> delegate;

    public DelegatingObserver(CoroutineContext context, Continuation<T> delegate) {
        // Passes true to initialize the parent job and true to start the coroutine active.
        super(context, true, true);
        this.delegate = delegate;
    }

    @Override
    public final boolean isScopedCoroutine() {
        return true;
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        return delegate instanceof CoroutineStackFrame ? (CoroutineStackFrame) delegate : null;
    }

    @Override
    public final StackTraceElement getStackTraceElement() {
        return null;
    }

    /**
     * Delivers straight to the delegate, while afterCompletion goes through the delegate's dispatcher.
     */
    @Override
    public void afterResume(Object result) {
        // recoverResult converts the raw completion state into a Result the delegate accepts.
        delegate.resumeWith(CompletionStateKt.recoverResult(result, delegate));
    }

    @Override
    public void afterCompletion(Object result) {
        DispatchedContinuationKt.resumeCancellableWith(
                IntrinsicsKt.intercepted(delegate) ,
                CompletionStateKt.recoverResult(result, delegate), null);
    }
}
