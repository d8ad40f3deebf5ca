package com.zendeno.core.heap;

import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ReferenceKind;

/**
 * The reference that an instance field of an object holds, by the field's position in the class's
 * instance field list. The referenced object is not resolved yet, so the reference is pending.
 */
public class FieldReference extends ReferenceEntry {

    public FieldReference(HeapObject owner, long ownerHandle, int fieldIndex) {
        // The owner's handle is the source id. Size and target are null because the referenced
        // object is not resolved yet; fieldIndex is the reference index.
        super(ReferenceKind.INSTANCE_FIELD, ownerHandle, null, fieldIndex, null, owner);
    }
}
