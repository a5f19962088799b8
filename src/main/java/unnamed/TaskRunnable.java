/*
 * Runs a continuation on a finished Task and settles the owner's result task with the outcome. The
 * result task is canceled if the input was canceled, given an exception if the continuation threw,
 * and otherwise given the continuation's return value.
 */
package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.RuntimeExecutionException;

public final class TaskRunnable implements Runnable {
    public final ContinuationListener owner;
    public final Task request;

    public TaskRunnable(ContinuationListener owner, Task request) {
        this.owner = owner;
        this.request = request;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Cancellation is checked first, so the continuation never runs for a canceled task.
        if (this.request.isCanceled()) {
            ContinuationListener.getResultTask(this.owner).setCanceled();
            return;
        }
        Object result;
        try {
            result = ContinuationListener.getContinuation(this.owner).then(this.request);
        } catch (RuntimeExecutionException e) {
            // When the cause is an Exception it is unwrapped and passed on; a cause that is not an
            // Exception leaves the wrapper itself as the failure.
            if (e.getCause() instanceof Exception) {
                ContinuationListener.getResultTask(this.owner).setException((Exception) e.getCause());
            } else {
                ContinuationListener.getResultTask(this.owner).setException(e);
            }
            return;
        } catch (Exception e2) {
            ContinuationListener.getResultTask(this.owner).setException(e2);
            return;
        }
        ContinuationListener.getResultTask(this.owner).setResult(result);
    }
}
