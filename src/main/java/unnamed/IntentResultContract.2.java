package unnamed;

import android.content.Context;
import android.content.Intent;

public final class IntentResultContract extends ActivityResultContract<Intent, ResultType> {
  @Override
  public Intent buildIntent(Context context, Intent intent) {
    ParamChecks.checkNotNullParameter(context, "context");
    ParamChecks.checkNotNullParameter(intent, "input");
    return intent;
  }

  @Override
  public ResultType parseResult(int resultCode, Intent intent) {
    // The result code and data intent are wrapped as-is.
    return new ResultType(resultCode, intent);
  }

  public static final Companion Companion = new Companion(null);

  public static final class Companion {
    public Companion() { }

    /**
     * The marker argument is ignored; this constructor only delegates to the no-argument one.
     */
    public Companion(ConstructorMarker marker) {
      this();
    }
  }
}
