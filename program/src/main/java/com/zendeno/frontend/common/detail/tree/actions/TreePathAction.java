package com.zendeno.frontend.common.detail.tree.actions;

import com.zendeno.frontend.detail.common.tree.actions.DetailAction;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * A {@link DetailAction} under the names of the tree actions that work on one selected path: it is
 * attached to its tree with {@link #attachTo} and acts in {@link #performOn}.
 */
@SuppressWarnings("serial")
public abstract class TreePathAction extends DetailAction implements TreeBoundAction {

    @Override
    public void attachTo(JTree tree) {
        // The tree is kept by DetailAction.
        setTree(tree);
    }

    @Override
    public boolean isSelectionRequired() {
        // Path actions always need a selected node.
        return true;
    }

    /** Acts on the selected path. */
    public abstract void performOn(TreePath path);

    @Override
    public void actOnPath(TreePath path) {
        // Forwards to performOn, so subclasses implement only performOn.
        performOn(path);
    }
}
