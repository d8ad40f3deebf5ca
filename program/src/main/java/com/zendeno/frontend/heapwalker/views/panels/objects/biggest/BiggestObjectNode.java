package com.zendeno.frontend.heapwalker.views.panels.objects.biggest;

import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ObjectRef;
import com.zendeno.frontend.heap.biggest.BiggestNode;
import com.zendeno.frontend.heap.biggest.BiggestTreeModel;

/** A top level node of the biggest objects' tree: one of the biggest objects of the set. */
public class BiggestObjectNode extends BiggestNode {

    public BiggestObjectNode(HeapObject object, BiggestTreeModel tree) {
        // The node keeps only a reference by the object's id, not the HeapObject itself.
        super(new ObjectRef(object.getId()), tree);
    }
}
