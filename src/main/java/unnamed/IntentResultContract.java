/*
 * Base for activity result contracts that turn an input into an Intent, and a result code with
 * Intent into an output; EarlyResult wraps one fixed value.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

public abstract class IntentResultContract<I, O> extends ActivityResultContract<I, O> {
  public static final class EarlyResult<T> {
    public final T value;

    public EarlyResult(T value) {
      this.value = value;
    }

    public final T getValue() {
      return this.value;
    }
  }

  public abstract Intent createIntent(Context context, I input);

  public SynchronousResult<O> getSynchronousResult(
      Context context, I input) {
    // Returning null means no synchronous result, so launching always starts the intent.
    return null;
  }

  public abstract O parseResult(int resultCode, Intent intent);
}
