/*
 * Status callback that completes a TaskCompletionSource: a successful status sets the stored value
 * as the result, and any other status fails the task with an ApiException.
 */
package unnamed;

import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ObjectCallback extends StatusCallback {
    public final Object value;
    public final TaskCompletionSource callback;

    public ObjectCallback(Object value, TaskCompletionSource callback) {
        this.value = value;
        this.callback = callback;
    }

    @Override
    final public void onFinished() {
    }

    @Override
    final public void onLocationStatus(StatusResult2 result) {
        TaskUtil.setResultOrApiException(result.getStatus(), value, callback);
    }
}
