/*
 * Null-tolerant equality: true for the same reference or two nulls, false when only a is null, and
 * otherwise a.equals(b).
 */
package unnamed;

import javax.annotation.CheckForNull;

public final class NullSafe extends ObjectsBase {
    public static boolean equal(@CheckForNull Object a, @CheckForNull Object b) {
        if (a == b) {
            return true;
        }
        if (a == null) {
            return false;
        }
        return a.equals(b);
    }
}
