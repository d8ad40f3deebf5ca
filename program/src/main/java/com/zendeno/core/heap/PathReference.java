package com.zendeno.core.heap;

import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ObjectReference;
import com.zendeno.core.model.ReferenceKind;

/**
 * A reference of a path between two objects: the referring object holds the target by the kind
 * and index of the reference.
 */
public class PathReference extends ObjectReference {
    public PathReference(HeapObject referrer, ReferenceKind kind, int index, HeapObject target) {
        super(referrer, kind, index);
        // The target is set right away, so this reference is resolved from the start.
        setTarget(target);
    }

    public HeapObject getReferrer() {
        // The referrer is the owner that was passed to the superclass.
        return getOwner();
    }
}
