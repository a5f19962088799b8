package unnamed;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import com.badlogic.gdx.physics.bullet.collision.btDiscreteCollisionDetectorInterface.Result;

/**
 * Hands results to a listener on an executor until the listener is cleared.
 */
public final class ListenerDispatcher implements ResultListener {

    public final Executor executor;
    public final Object lock = new Object();

    // Guarded by lock
    @Nullable
    public Callback listener;

    public ListenerDispatcher(Executor executor, Callback listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void clearListener() {
        synchronized (lock) {
            listener = null;
        }
    }

    @Override
    public final void dispatch(Result result) {
        // Only the check holds the lock; execute runs outside it. A clearListener that races this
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
