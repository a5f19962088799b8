package unnamed;

import android.app.Activity;

import com.google.android.gms.common.api.internal.LifecycleCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import com.google.android.gms.common.api.internal.LifecycleFragment;

/**
 * Keeps weakly referenced listeners and notifies them all once when onStop() runs, then drops them.
 */
public final class TaskStopCallback extends LifecycleCallback {

    public final List callbacks = new ArrayList();

    public TaskStopCallback(LifecycleFragment lifecycleFragment) {
        super(lifecycleFragment);
        // Registers under the key that getOrCreate looks up, so one fragment holds at most one
        // instance.
        super.mLifecycleFragment.addCallback("TaskOnStopCallback", this);
    }

    public static TaskStopCallback getOrCreate(Activity activity) {
        LifecycleFragment lifecycleFragment = LifecycleCallback.getFragment(activity);
        // Locks on the fragment so that two concurrent callers cannot both miss the lookup and
        // create two instances.
        synchronized (lifecycleFragment) {
            TaskStopCallback callback = (TaskStopCallback) lifecycleFragment.getCallbackOrNull("TaskOnStopCallback", TaskStopCallback.class);
            return callback == null ? new TaskStopCallback(lifecycleFragment) : callback;
        }
    }

    // Notifies every listener that is still reachable, then forgets all of them.
    @Override  // com.google.android.gms.common.api.internal.LifecycleCallback
    public final void onStop() {
        synchronized (this.callbacks) {
            for (Object o : this.callbacks) {
                TaskCompletionListener listener = (TaskCompletionListener) ((WeakReference)o).get();
                if (listener != null) {
                    listener.cancel();
                }
            }
            this.callbacks.clear();
        }
    }

    public final void addCallback(TaskCompletionListener listener) {
        synchronized (this.callbacks) {
            // A weak reference keeps this list from holding listeners alive. Listeners that have
            // been collected are skipped in onStop().
            this.callbacks.add(new WeakReference(listener));
        }
    }
}
