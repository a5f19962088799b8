package unnamed;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.TaskCompletionSource;

/*
 * Stand-in for the package-private continueWith listener of play-services-tasks 18.2.0
 * (com.google.android.gms.tasks.zzd, obfuscated there): it holds the continuation and the task
 * that receives the continuation's outcome. Called members only; the result task is completed
 * through the public TaskCompletionSource and CancellationTokenSource.
 */
public final class ContinuationListener {
    public final Continuation continuation;
    public final ResultTask resultTask;

    public ContinuationListener(Continuation continuation, ResultTask resultTask) {
        this.continuation = continuation;
        this.resultTask = resultTask;
    }

    public static Continuation getContinuation(ContinuationListener owner) {
        return owner.continuation;
    }

    public static ResultTask getResultTask(ContinuationListener owner) {
        return owner.resultTask;
    }

    /** The task a continuation completes: with a result, an exception, or cancelled. */
    public static final class ResultTask {
        public final CancellationTokenSource cancellation = new CancellationTokenSource();
        public final TaskCompletionSource source = new TaskCompletionSource(cancellation.getToken());

        public void setResult(Object result) {
            source.setResult(result);
        }

        public void setException(Exception exception) {
            source.setException(exception);
        }

        public void setCanceled() {
            cancellation.cancel();
        }
    }
}
