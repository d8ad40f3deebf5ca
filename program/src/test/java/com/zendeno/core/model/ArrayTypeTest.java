package com.zendeno.core.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Which kinds of objects the reference views expand and the source/bytecode actions navigate. */
class ArrayTypeTest {

    /**
     * Object arrays expand but do not navigate, primitive arrays do neither, and classes do both.
     */
    @Test
    void primitiveArraysAreNotExpandedAndOnlyClassesAndInstancesAreNavigable() {
        assertTrue(ArrayType.OBJECT_ARRAY.isExpandable());
        assertTrue(ArrayType.CONCRETE_CLASS.isExpandable());
        assertFalse(ArrayType.INT_ARRAY.isExpandable());

        assertTrue(ArrayType.INSTANCE_OF_CLASS.isNavigable());
        assertTrue(ArrayType.CONCRETE_CLASS.isNavigable());
        assertFalse(ArrayType.OBJECT_ARRAY.isNavigable());
        assertFalse(ArrayType.BYTE_ARRAY.isNavigable());
    }
}
