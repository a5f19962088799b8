package unnamed;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;

/**
 * Hands results to a listener on an executor until the listener is cleared.
 */
public final class ListenerDispatcher implements TaskCompletionListener {

    public final Executor executor;
    public final Object lock = new Object();

    // Guarded by lock
    @Nullable
    public OnCompleteListener listener;

    public ListenerDispatcher(Executor executor, OnCompleteListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void cancel() {
        synchronized (lock) {
            listener = null;
        }
    }

    @Override
    public final void onComplete(Task result) {
        // Only the check holds the lock; execute runs outside it. A cancel that races this
        // call therefore cannot stop a runnable already posted. With no listener the result is
        // dropped.
        synchronized (lock) {
            if (listener == null) {
                return;
            }
        }
        executor.execute(new ResultRunnable(this, result));
    }
}
