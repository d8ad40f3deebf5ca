package com.zendeno.frontend.views.heap.walker.references.base;

import com.zendeno.core.model.ObjectRef;
import com.zendeno.frontend.views.heap.walker.references.nodes.ExpandableNode;

import javax.swing.tree.TreeModel;

/**
 * An object node of a heap tree that a tree map can show: it knows the model it belongs to, which
 * the tree map takes over when it shows the node as its root.
 */
public abstract class TreeMapNode extends ExpandableNode {

    /**
     * Fixed at construction, so a tree map shown on this node needs no other link to find the
     * tree's model.
     */
    private final TreeModel model;

    protected TreeMapNode(ObjectRef objectRef, boolean loadable, TreeModel model) {
        super(objectRef, loadable);
        this.model = model;
    }

    public TreeModel getModel() {
        return model;
    }
}
