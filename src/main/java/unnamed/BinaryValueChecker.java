/*
 * Accepts only enum numbers 0 and 1 as valid when protobuf checks a field value.
 */
package unnamed;

import com.google.protobuf.Internal;

public final class BinaryValueChecker implements Internal.EnumVerifier {
    public static final Internal.EnumVerifier INSTANCE = new BinaryValueChecker();

    @Override
    public final boolean isInRange(int i) {
        return i == 0 || i == 1;
    }
}
