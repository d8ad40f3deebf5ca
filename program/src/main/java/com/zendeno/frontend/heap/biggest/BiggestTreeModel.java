package com.zendeno.frontend.heap.biggest;

import com.welneria.framework.gui.tree.BaseTreeNode;
import com.zendeno.session.settings.ReferenceViewSettings;
import com.zendeno.frontend.views.heapwalker.references.tree.base.HeapRootNode;

/**
 * The model of the biggest objects view's tree, or of its tree map: below the root, the biggest
 * objects, each with the objects it retains loaded on expansion. The root is a {@link BiggestNode}
 * without an object, whose model (the nodes' shared info) is this one. The largest size of the
 * listed objects is what the nodes' size bars are measured against.
 */
public class BiggestTreeModel extends HeapRootNode {

    /**
     * Stays 0 until setMaxSize is called.
     */
    private long maxSize;
    private ReferenceViewSettings treeSettings;

    /** The tree's model. */
    public BiggestTreeModel(BiggestObjectsView view) {
        this(view, false);
    }

    /** The tree's or (treeMap) the tree map's model; both are built the same way. */
    public BiggestTreeModel(BiggestObjectsView view, boolean treeMap) {
        super(view, false);
    }

    @Override
    protected BaseTreeNode createChildNode() {
        // Every child this model creates starts without an object and shares this model as its
        // info.
        return new BiggestNode(null, this);
    }

    /** The reference view settings the tree's objects are shown with. */
    public void setTreeSettings(ReferenceViewSettings treeSettings) {
        this.treeSettings = treeSettings;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }
}
