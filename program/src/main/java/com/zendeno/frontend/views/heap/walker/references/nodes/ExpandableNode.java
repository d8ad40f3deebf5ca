package com.zendeno.frontend.views.heap.walker.references.nodes;

import com.welneria.framework.gui.tree.BaseTreeNode;
import com.zendeno.core.model.ObjectRef;

/**
 * A node of a heap tree that stands for one object and whose children are loaded when it is
 * expanded. Until then it is loadable; a load starts by removing the node's placeholder children,
 * after which the node counts as loaded.
 */
public abstract class ExpandableNode extends BaseTreeNode {

    private final ObjectRef objectRef;
    private boolean loadable;

    protected ExpandableNode(ObjectRef objectRef, boolean loadable) {
        this.objectRef = objectRef;
        this.loadable = loadable;
    }

    public ObjectRef getObjectRef() {
        return objectRef;
    }

    @Override
    public boolean isObjectBacked() {
        // A node made with a null reference stands for no object.
        return objectRef != null;
    }

    /** Whether the node's children still have to be loaded. */
    public boolean isLoadable() {
        return loadable;
    }

    public void setLoadable(boolean loadable) {
        this.loadable = loadable;
    }

    @Override
    public void removeAllChildren() {
        super.removeAllChildren();
        // Clearing the children also marks the node as loaded, whoever removes them, so it no
        // longer counts as loadable once its placeholders are gone.
        loadable = false;
    }
}
