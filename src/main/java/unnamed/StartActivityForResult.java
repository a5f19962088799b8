/*
 * Launches a caller-built Intent unchanged and hands back the launched activity's result code and
 * data Intent together as one ActivityResult, for the androidx activity-result API.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContract;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {
  @Override
  public Intent createIntent(Context context, Intent intent) {
    // Each check throws on a null argument, so a null context or Intent fails here.
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(intent, "input");
    return intent;
  }

  @Override
  public ActivityResult parseResult(int resultCode, Intent intent) {
    return new ActivityResult(resultCode, intent);
  }

  public static final Companion Companion = new Companion(null);

  public static final class Companion {
    public Companion() { }

    /**
     * The marker is ignored; this constructor only delegates to the no-argument one.
     */
    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
