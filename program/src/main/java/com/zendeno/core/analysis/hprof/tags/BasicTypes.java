package com.zendeno.core.analysis.hprof.tags;

import com.zendeno.core.model.ArrayType;

/**
 * The basic type codes of HPROF: 2 for objects, 4 to 11 for boolean, char, float, double, byte,
 * short, int and long, the ids of {@link ArrayType}.
 */
public class BasicTypes {
    private BasicTypes() {
    }

    /**
     * The kind of an array of elements of the type.
     */
    public static ArrayType toArrayType(int type) {
        for (ArrayType kind : ArrayType.values()) {
            // The two class kinds share the id space and are skipped, so a code equal to their id
            // throws.
            if (kind.getId() == type && kind != ArrayType.CONCRETE_CLASS && kind != ArrayType.INSTANCE_OF_CLASS) {
                return kind;
            }
        }
        throw new IllegalArgumentException("unknown basic type " + type);
    }
}
