/*
 * Chooses a flag value by platform level: 33554432 on SDK 31 and above, 0 below.
 */
package unnamed;

import android.os.Build;

public final class MutabilityFlags {
   public static final int FLAG_MUTABLE;

   static {
      FLAG_MUTABLE = Build.VERSION.SDK_INT >= 31 ? 33554432 : 0;
   }
}
