package com.zendeno.core.analysis.store;

/**
 * Packs a non-negative long into an int: the low bits hold a shift in bytes, the rest the value
 * shifted right by it. Values below 2^(31 - bits) are kept exactly, bigger ones lose low bits.
 */
public class ValueCodec {
    private ValueCodec() {
    }

    /**
     * The number of bits that the values 0 to max take.
     */
    public static int bitsFor(int max) {
        // For example, max 0 takes 0 bits and max 3 takes 2.
        return 32 - Integer.numberOfLeadingZeros(max);
    }

    public static int encode(long value, int bits) {
        int shift = 0;
        // Values below the limit, shifted left by bits, stay within 31 bits, so the code is never
        // negative.
        long limit = 1L << (31 - bits);
        // The shift is capped at what the low bits can hold. For example, bits 2 and value 2^30
        // shifts once to 2^22, which decodes back to 2^30.
        while (value >= limit && shift < (1 << bits) - 1) {
            value >>>= 8;
            shift++;
        }
        return (int) (value << bits) | shift;
    }

    public static long decode(int code, int bits) {
        return (long) (code >>> bits) << (8 * (code & ((1 << bits) - 1)));
    }
}
