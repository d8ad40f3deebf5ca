package com.zendeno.frontend.heapwalker.graph;

import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.HeapReference;

/**
 * One node chosen in the reference graph: the object it shows (null for a node of a reference) and
 * the reference the node stands for, if any. The graph's controller takes the chosen nodes as a
 * list of these, for example to find a path between two objects.
 */
public class ObjectPathItem {

    private final HeapObject object;
    private final HeapReference reference;

    public ObjectPathItem(HeapObject object, HeapReference reference) {
        // Either may be null: a node of a reference has no object, and a node of an object needs
        // no reference.
        this.object = object;
        this.reference = reference;
    }

    public HeapObject getObject() {
        return object;
    }

    public HeapReference getReference() {
        return reference;
    }
}
