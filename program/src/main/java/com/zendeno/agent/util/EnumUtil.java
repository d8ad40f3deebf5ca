package com.zendeno.agent.util;

/**
 * Lookups of {@link CodedEnum} constants by their codes.
 */
public class EnumUtil {

    private EnumUtil() {
    }

    /**
     * An array that holds each constant at the index of its code; codes that no constant has are
     * null.
     */
    @SuppressWarnings("unchecked")
    public static <E extends Enum<E> & CodedEnum> E[] indexByCode(Class<E> enumClass) {
        E[] constants = enumClass.getEnumConstants();
        // Starting at -1 makes an enum without constants give an empty array.
        int max = -1;
        for (E constant : constants) {
            max = Math.max(max, constant.getCode());
        }
        E[] result = (E[])java.lang.reflect.Array.newInstance(enumClass, max + 1);
        for (E constant : constants) {
            // With codes 0, 2 and 5 the array has length 6. A negative code throws, and of two
            // constants with the same code the later one is kept.
            result[constant.getCode()] = constant;
        }
        return result;
    }
}
