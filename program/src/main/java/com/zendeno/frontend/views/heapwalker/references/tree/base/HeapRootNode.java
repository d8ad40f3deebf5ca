package com.zendeno.frontend.views.heapwalker.references.tree.base;

import com.welneria.framework.gui.tree.BaseTreeNode;

import javax.swing.tree.DefaultTreeModel;

/**
 * The model of a heap walker tree: it belongs to the view that shows it (its source), and its root
 * is the node that the subclass makes ({@link #createChildNode()}), below which the view adds its
 * nodes.
 */
public abstract class HeapRootNode extends DefaultTreeModel {

    private final Object source;

    protected HeapRootNode(Object source, boolean asksAllowsChildren) {
        super(null, asksAllowsChildren);
        this.source = source;
        // Runs before the subclass's constructor body, so createChildNode may use getSource(),
        // which is set just above, but not fields the subclass sets itself.
        setRoot(createChildNode());
    }

    /** Makes the root node; called once, while the model is made. */
    protected abstract BaseTreeNode createChildNode();

    /** The view the model belongs to. */
    public Object getSource() {
        return source;
    }
}
