package com.zendeno.core.analysis;

import com.zendeno.core.analysis.hprof.HprofUtils;
import com.zendeno.core.analysis.input.DumpInput;
import com.zendeno.core.model.ArrayObject;
import com.zendeno.core.model.FieldDescriptor;
import com.zendeno.core.model.HeapObject;

import java.io.IOException;

/**
 * Receives the contents of one object record while it is read: first the object, then each
 * reference it holds, each primitive field and the element data of a primitive array. A primitive
 * field and array data stand at the input when they are reported; the visitor reads them or, as
 * here, skips them.
 */
public abstract class HeapVisitor {
    /**
     * @param referenceCount the number of fields of an instance, -1 where it is not known up front
     */
    public abstract void visitObject(HeapObject item, int referenceCount) throws IOException;

    /**
     * @param address the dump's id of the referenced object, 0 for null
     * @param flag for an instance, whether the reference is the referent of a java.lang.ref.Reference;
     *             for a class object, whether it is held by a static field
     * @param index the index of the field or element, -1 for the next one
     */
    public abstract void visitReference(HeapObject item, long address, boolean flag, int index) throws IOException;

    public void visitField(HeapObject item, DumpInput input, FieldDescriptor field, int index) throws IOException {
        // An override that does not read the value must still skip it, so that the input stands at
        // the next field.
        input.skip(HprofUtils.valueSize(field.getTypeCode(), input));
    }

    public void visitArrayData(ArrayObject array, DumpInput input, int length) throws IOException {
        // Widened to long before multiplying so the byte count cannot overflow int. For example,
        // 8-byte elements and a length of 300,000,000 give 2,400,000,000 bytes.
        input.skip((long) array.getElementSize() * length);
    }
}
