package com.zendeno.frontend.ui.heapwalker.views.references;

import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.HeapReference;

/**
 * One selected node of a reference tree, as the tree's actions are enabled for it: the object the
 * node shows, the reference it was reached by, or, for a node of a primitive field or an array
 * element, the value it shows (then there is no object). Whichever the node does not show is null.
 */
public class ReferenceSelection {

    private final HeapObject object;
    private final HeapReference reference;
    private final Object fieldValue;

    /**
     * Any of the three may be null. The tree actions check getObject() for null before they enable
     * themselves.
     */
    public ReferenceSelection(HeapObject object, HeapReference reference, Object fieldValue) {
        this.object = object;
        this.reference = reference;
        this.fieldValue = fieldValue;
    }

    public HeapObject getObject() {
        return object;
    }

    public HeapReference getReference() {
        return reference;
    }

    public Object getFieldValue() {
        return fieldValue;
    }
}
