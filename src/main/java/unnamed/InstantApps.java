/*
 * Reports whether the app runs as an instant app, caching the answer in static fields keyed by the
 * application context; the synchronized method guards those fields.
 */
package unnamed;

import android.content.Context;
import com.google.android.gms.common.util.PlatformVersion;

public class InstantApps {

  public static Boolean cachedInstantApp;

  public static Context appContext;

  /**
   * Returns whether the app runs as an instant app; the result is cached per application context.
   */
  public static synchronized boolean isInstantApp(Context context) {
    Context applicationContext = context.getApplicationContext();
    // Recomputes when there is no cached answer or when a different application context is passed.
    if (appContext == null
        || cachedInstantApp == null
        || appContext != applicationContext) {
      cachedInstantApp = null;
      if (PlatformVersion.isAtLeastO()) {
        cachedInstantApp = applicationContext.getPackageManager().isInstantApp();
      } else {
        try {
          // Before Android O, the presence of this runtime class on the context's class loader is
          // taken as the answer.
          context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
          cachedInstantApp = Boolean.TRUE;
        } catch (ClassNotFoundException e) {
          cachedInstantApp = Boolean.FALSE;
        }
      }

      appContext = applicationContext;
    }

    return cachedInstantApp;
  }
}
