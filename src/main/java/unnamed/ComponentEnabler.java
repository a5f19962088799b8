/*
 * Makes sure a component of a package ends up enabled. An explicit enabled state is left alone,
 * and an explicit disabled state is switched to enabled. In the default state, the component's
 * manifest entry is looked up, and the state is only set when that entry is not already enabled.
 */
package unnamed;

import android.content.ComponentName;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class ComponentEnabler {
  public static void ensureComponentEnabled(PackageManager manager, ComponentName component, int flags) {
    int setting = manager.getComponentEnabledSetting(component);
    // 1: enabled, 2: disabled; otherwise the manifest default applies
    if (setting != 1) {
      if (setting != 2) {
        String packageName = component.getPackageName();
        String className = component.getClassName();

        try {
          // Activities, services and providers are searched in that order. The first entry whose
          // class name matches wins, and null arrays are skipped.
          PackageInfo packageInfo = manager.getPackageInfo(packageName, 516);
          ComponentInfo[][] groups = new ComponentInfo[][]{packageInfo.activities, packageInfo.services, packageInfo.providers};

          ComponentInfo found = null;
          search:
          for (int groupIndex = 0; groupIndex < 3; ++groupIndex) {
            ComponentInfo[] group = groups[groupIndex];
            if (group != null) {
              int length = group.length;

              for (int index = 0; index < length; ++index) {
                ComponentInfo info = group[index];
                if (info.name.equals(className)) {
                  found = info;
                  break search;
                }
              }
            }
          }

          // Already enabled by default in the manifest: nothing to change.
          if (found != null && found.isEnabled()) {
            return;
          }
        } catch (PackageManager.NameNotFoundException e) {
          // Unknown package: fall through and enable explicitly.
        }
      }

      // Reached for an explicitly disabled component, for a default-state component whose manifest
      // entry is missing or not enabled, and when the package is not found. Each of these sets
      // state 1, the enabled state.
      manager.setComponentEnabledSetting(component, 1, 1);
    }
  }
}
