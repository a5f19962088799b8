/*
 * A java.util.Random whose numbers all come from a 128-bit generator kept in two longs. nextLong
 * advances the state with shifts and xors and returns the sum of the new and old second word.
 * Every other method reduces or scales that output. setSeed expands one long into both state words
 * through mix64.
 */
package unnamed;

import java.util.Random;

public class XorShift128Random extends Random {
    public long state0;
    public long state1;
    
    public XorShift128Random() {
        this.setSeed(new Random().nextLong());
    }
    
    /**
     * Spreads the bits of z by three xor-shift steps and two multiplications; an input of 0 gives
     * 0.
     */
    public static final long mix64(long z) {
        z = (z ^ z >>> 33) * -49064778989728563L;
        z = (z ^ z >>> 33) * -4265267296055464877L;
        return z ^ z >>> 33;
    }
    
    public long nextBounded(long n) {
        if (n <= 0) {
            throw new IllegalArgumentException("n must be positive");
        }
        
        long bits, val;
        do {
            // Drops the sign bit so bits lies in 0 to 2^63 - 1.
            bits = (nextLong() >>> 1);
            val = bits % n;
        } while (bits - val + (n - 1) < 0);
        
        return val;
    }
    
    /**
     * Sets the raw state directly, with no mixing.
     */
    public void setState(long seed0, long seed1) {
        state0 = seed0;
        state1 = seed1;
    }
    
    @Override
    public final int next(int bits) {
        // Keeps the low bits of one output, e.g. bits 8 gives a value from 0 to 255.
        return (int) (nextLong() & (1L << bits) - 1);
    }
    
    @Override
    public boolean nextBoolean() {
        return (nextLong() & 1) != 0;
    }
    
    @Override
    public void nextBytes(byte[] bytes) {
        // Fills the array from its end, up to eight bytes per generated long
        for (int len = bytes.length; len != 0; ) {
            for (long rnd = nextLong(), n = Math.min(len, Long.SIZE / Byte.SIZE); n-- > 0; rnd >>= Byte.SIZE) {
                bytes[--len] = (byte) rnd;
            }
        }
    }
    
    @Override
    public double nextDouble() {
        // Takes the top 53 bits and scales by 2^-53, giving a double in [0, 1).
        return (nextLong() >>> (Long.SIZE - 53)) * (1.0 / (1L << 53));
    }
    
    @Override
    public float nextFloat() {
        // Same as nextDouble but with the top 24 bits, giving a float in [0, 1).
        return (float) ((nextLong() >>> (Long.SIZE - 24)) * (1.0 / (1L << 24)));
    }
    
    @Override
    public int nextInt() {
        return (int) nextLong();
    }
    
    @Override
    public int nextInt(int n) {
        // Throws IllegalArgumentException for n of zero or less, through nextBounded.
        return (int) nextBounded(n);
    }
    
    @Override
    public long nextLong() {
        long s1 = state0;
        final long s0 = state1;
        state0 = s0;
        s1 ^= s1 << 23;
        // Stores the new second word and returns it plus the old second word.
        return (state1 = (s1 >>> 17) ^ (s1 ^ s0) ^ (s0 >>> 26)) + s0;
    }
    
    @Override
    public void setSeed(long seed) {
        // mix64(0) is 0, and an all-zero state makes nextLong return 0 forever, so a zero seed is
        // replaced first.
        if (seed == 0)
            seed = Long.MIN_VALUE;
        long state0 = mix64(seed);
        long state1 = mix64(state0);
        setState(state0, state1);
    }
    
}
