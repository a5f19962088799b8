/*
 * Nonzero from API 23 on and 0 before that, so OR-ing it in changes nothing on older devices.
 */
package unnamed;

import android.os.Build;

public final class PendingIntentFlags {
    public static final int FLAG_IMMUTABLE;

    static {
        FLAG_IMMUTABLE = Build.VERSION.SDK_INT >= 23 ? 67108864 : 0;
    }
}
