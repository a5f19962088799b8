package unnamed;

public final class Murmur3Hash {
    // Murmur3 32-bit key mixing step (multiply, rotate, multiply)
    public static int mixHash(int value) {
        long value_ = value * 0xcc9e2d51L;
        // Each int cast keeps the low 32 bits, which gives the same result as overflowing int
        // arithmetic.
        value_ = Integer.rotateLeft((int) value_, 15);
        value_ *= 0x1b873593L;
        return (int) value_;
    }
}
