/*
 * Forwards failed task completions to a failure listener on a given executor until cancelled.
 * onComplete ignores successful and cancelled tasks, checks under the lock that the listener is
 * still set, and then hands the task to a PhotoSaveTask on the executor. cancel clears the
 * listener under the same lock, and the static accessors expose both to code outside the instance.
 */
package unnamed;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnFailureListener;

public final class CancellableCallback implements TaskCompletionListener {
    public final Executor executor;
    public final Object lock= new Object();
    @Nullable
    public OnFailureListener callback;

    @Override
    public void onComplete(Task result) {
        if(!result.isSuccessful()&&!result.isCanceled()) {
            synchronized (lock) {
                if (callback == null) return;
            }
            executor.execute(new PhotoSaveTask(this, result));
        }
    }

    @Override
    public void cancel(){
        synchronized (lock) {
            callback = null;
        }
    }

    public CancellableCallback(Executor executor, OnFailureListener callback){
        this.executor= executor;
        this.callback= callback;
    }

    public static Object getLock(CancellableCallback listener) {
        return listener.lock;
    }
    public static OnFailureListener getCallback(CancellableCallback listener) {
        return listener.callback;
    }
}
