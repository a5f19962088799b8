/*
 * Runnable that, while holding the owner's lock, passes the source task's exception to the owner's
 * callback as a failure, and does nothing if that callback is null.
 */
package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.common.internal.Preconditions;

public final class PhotoSaveTask implements Runnable {
    public final CancellableCallback owner;
    public final Task source;

    public PhotoSaveTask(CancellableCallback owner, Task arg) {
        this.owner = owner;
        this.source = arg;
    }

    @Override
    public final void run() {
        synchronized (CancellableCallback.getLock(this.owner)) {
            if (CancellableCallback.getCallback(owner) != null) {
                // checkNotNull throws if the task carries no exception, instead of reporting a
                // failure.
                CancellableCallback.getCallback(owner).onFailure(Preconditions.checkNotNull(source.getException()));
            }
        }
    }
}
