/*
 * Reads a resource value for one screen density into the caller's TypedValue through Resources.
 */
package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;

public class ResourceValues {
    public static void loadValueForDensity(Resources resources, int id, int density, TypedValue typedValue, boolean flag) {
        resources.getValueForDensity(id, density, typedValue, flag);
    }
}
