package com.zendeno.core.heap;

import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.HeapReference;
import com.zendeno.core.model.ReferenceKind;

/**
 * A reference as the outgoing references of an object list it: with the object that holds it,
 * under which the reference view shows it.
 */
public class ReferenceEntry extends HeapReference {
    private final HeapObject owner;

    /**
     * sourceId and size are boxed, so a reference can exist before they are known. FieldReference,
     * for example, passes a null size.
     */
    public ReferenceEntry(ReferenceKind kind, Long sourceId, Long size, int index, HeapObject item, HeapObject owner) {
        super(kind, sourceId, size, index, item);
        this.owner = owner;
    }

    public HeapObject getOwner() {
        return owner;
    }
}
