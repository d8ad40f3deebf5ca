package com.zendeno.frontend.common.detail.tree.actions;

import javax.swing.JTree;

/**
 * An action that works on the nodes of a tree it is attached to.
 */
public interface TreeBoundAction {
    /** Whether the action needs a selected node to be enabled. */
    boolean isSelectionRequired();

    /**
     * Binds the action to the tree whose nodes it acts on.
     */
    void attachTo(JTree tree);
}
