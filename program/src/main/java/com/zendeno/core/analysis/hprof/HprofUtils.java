package com.zendeno.core.analysis.hprof;

import com.zendeno.core.analysis.input.DumpInput;

/**
 * Sizes in HPROF records.
 */
public class HprofUtils {
    private HprofUtils() {
    }

    /**
     * Rounds the size up to a multiple of the alignment, a power of two.
     */
    public static long align(long size, int alignment) {
        // -alignment masks off the low bits, so align(17, 8) is 24 and align(16, 8) stays 16. This
        // holds only for powers of two.
        return (size + alignment - 1) & -alignment;
    }

    /**
     * The size of a value of a basic type in the dump: an object reference takes one id.
     */
    public static int valueSize(int type, DumpInput input) {
        // Type 2, an object id, depends on the dump. The rest are fixed: 4 and 8 take 1 byte, 5
        // and 9 take 2, 6 and 10 take 4, 7 and 11 take 8.
        switch (type) {
            case 2:
                return input.getIdSize();
            case 4:
            case 8:
                return 1;
            case 5:
            case 9:
                return 2;
            case 6:
            case 10:
                return 4;
            case 7:
            case 11:
                return 8;
            default:
                throw new IllegalArgumentException("unknown basic type " + type);
        }
    }
}
