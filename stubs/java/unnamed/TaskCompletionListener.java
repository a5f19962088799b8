package unnamed;

import com.google.android.gms.tasks.Task;

/*
 * Stand-in for the package-private completion-listener interface of play-services-tasks 18.2.0
 * (com.google.android.gms.tasks.zzq, obfuscated there): what a Task calls when it completes, and
 * what cancels the listener. Called members only.
 */
public interface TaskCompletionListener {
    void onComplete(Task task);

    void cancel();
}
