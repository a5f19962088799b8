/*
 * Equality that accepts nulls: the same reference or two nulls are equal, a null left side is
 * unequal, otherwise left.equals(right) decides.
 */
package unnamed;

import javax.annotation.CheckForNull;

public final class NullSafeEquals extends ObjectsBase {
    public static boolean equal(@CheckForNull Object left, @CheckForNull Object right) {
        if (left == right) {
            return true;
        } else if (left == null) {
            return false;
        } else {
            return left.equals(right);
        }
    }
}
