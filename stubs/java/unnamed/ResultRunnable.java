package unnamed;

import com.google.android.gms.tasks.Task;

/*
 * Stand-in for the package-private runnable of play-services-tasks 18.2.0 that hands a completed
 * Task to an OnCompleteListener (com.google.android.gms.tasks.zzi, obfuscated there). Called
 * members only.
 */
public final class ResultRunnable implements Runnable {
    public final ListenerDispatcher dispatcher;
    public final Task task;

    public ResultRunnable(ListenerDispatcher dispatcher, Task task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (dispatcher.lock) {
            if (dispatcher.listener != null) {
                dispatcher.listener.onComplete(task);
            }
        }
    }
}
