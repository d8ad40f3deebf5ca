package com.zendeno.core.model;

import com.zendeno.core.util.collections.maps.IdIndex;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Only the relations asserted below are relied on; no other meaning is given to the type codes or
 * ids.
 */
class ModelTypesTest {
    @Test
    void arrayTypeIdsAreTheBasicTypeCodesThatTheApiResolves() {
        for (PrimitiveType type : PrimitiveType.values()) {
            // Each primitive's array type takes that primitive's type code as its id, so both
            // enums must agree on the numbers.
            assertEquals(type.getTypeCode(), type.getArrayType().getId(), type.name());
        }
        for (com.zendeno.api.platform.parameters.ArrayType type : com.zendeno.api.platform.parameters.ArrayType.values()) {
            assertSame(type, com.zendeno.api.platform.parameters.ArrayType.getById(type.getId()));
        }
        // The API's object array id is fixed at 2.
        assertEquals(2, com.zendeno.api.platform.parameters.ArrayType.OBJECT_ARRAY.getId());
        // An id the API has no constant for, such as the model's INSTANCE_OF_CLASS, fails with
        // AssertionError rather than returning null.
        assertThrows(AssertionError.class,
                () -> com.zendeno.api.platform.parameters.ArrayType.getById(ArrayType.INSTANCE_OF_CLASS.getId()));
    }

    @Test
    void threadStatesFromHeapDumpThreadStatus() {
        assertEquals(ThreadState.RUNNABLE, ThreadState.fromStatus(0x5));
        assertEquals(ThreadState.BLOCKED, ThreadState.fromStatus(0x401));
        assertEquals(ThreadState.WAITING, ThreadState.fromStatus(0x191));
        assertEquals(ThreadState.DEAD, ThreadState.fromStatus(0x2));
        // A status of 0 also gives DEAD, the same as 0x2.
        assertEquals(ThreadState.DEAD, ThreadState.fromStatus(0));
    }

    @Test
    void onlyAMethodOfNoJavaClassIsShownUnderItsOwnName() {
        ClassDescriptor cls = new ClassDescriptor(new IdIndex<ClassDescriptor>());
        // A method that belongs to a class has no display name of its own; only a method with no
        // class shows its name.
        assertNull(new MethodInfo(1L, cls, "compute", "(I)V").getDisplayName());
        assertEquals("render", new MethodInfo(2L, null, "render", "()V").getDisplayName());
    }
}
