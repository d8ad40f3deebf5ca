package com.zendeno.frontend.heap.biggest;

import com.zendeno.core.model.ObjectRef;
import com.zendeno.frontend.views.heap.walker.references.base.TreeMapNode;

/**
 * A node of the biggest objects' tree or tree map: one object (none for the root) whose retained
 * objects are loaded when it is expanded. The nodes of one model share its info, the model itself,
 * which a child is given from its parent.
 */
public class BiggestNode extends TreeMapNode {

    public BiggestNode(ObjectRef objectRef, BiggestTreeModel nodeInfo) {
        // The flag is true only for a node with an object. The root, which has none, gets false.
        super(objectRef, objectRef != null, nodeInfo);
    }

    /** The model the node belongs to. */
    public BiggestTreeModel getNodeInfo() {
        // The cast holds because the constructor takes only a BiggestTreeModel as the node's info.
        return (BiggestTreeModel)getModel();
    }
}
