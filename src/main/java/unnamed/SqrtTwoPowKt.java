/*
 * Raises the square root of two to a power; sqrt2Pow(4) gives about 4.
 */
package unnamed;

public final class SqrtTwoPowKt {
    public static final double SQRT_2 = Math.sqrt(2.0D);

    public static final double sqrt2Pow(double $this$sqrt2Pow) {
        return Math.pow(SQRT_2, $this$sqrt2Pow);
    }
}
