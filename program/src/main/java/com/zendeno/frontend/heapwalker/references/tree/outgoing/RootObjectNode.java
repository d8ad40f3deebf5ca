package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.tree.BaseTreeNode;

/**
 * The root of a reference tree: it holds the instances of the object set, one
 * {@link InstanceNode} each, and the trailing node of the instances not loaded yet. It stands for no
 * object itself (the object is null) and is not shown.
 */
public class RootObjectNode extends BaseTreeNode {

    /**
     * This is the model kept for the nodes made below this root.
     */
    private final ReferenceRootNode treeModel;

    public RootObjectNode(Object object, ReferenceRootNode treeModel) {
        super();
        // The user object is taken as given and may be null.
        setUserObject(object);
        this.treeModel = treeModel;
    }

    public ReferenceRootNode getTreeModel() {
        return treeModel;
    }
}
