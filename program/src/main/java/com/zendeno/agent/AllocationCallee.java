package com.zendeno.agent;

/**
 * This class contains only the methods needed for executing
 * the injected code in the injected classes and methods.
 */
public class AllocationCallee {
    static boolean allocRecording = false;

    private native static void registerAllocation0(Object o, Class<?> cl);

    /**
     * The object must be non-null, because its class is read.
     */
    public static void __ejt_alloc(Object o) {
        if (allocRecording) {
            registerAllocation0(o, o.getClass());
        }
    }

    /**
     * Registers an array allocation, recursing into the sub-arrays
     * of multi-dimensional arrays first.
     */
    public static void __ejt_array_alloc(Object o, int elementDimension) {
        // Inner arrays are registered before the outer one. For example, new int[2][3] registers
        // two int[3] arrays and then the int[][].
        if (allocRecording) {
            if (elementDimension > 1) {
                Object[] o1 = (Object[]) o;
                for (int i = 0; i < o1.length; i++) {
                    __ejt_array_alloc(o1[i], elementDimension - 1);
                }
            }
            registerAllocation0(o, o.getClass());
        }
    }

    public static boolean isAllocRecording() {
        return allocRecording;
    }
}
