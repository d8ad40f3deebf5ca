package com.welneria.framework.gui.tree;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/** The model of a key toggle tree; it knows the tree that shows it. */
public class ToggleTreeModel extends DefaultTreeModel {
    private KeyToggleTree tree;

    public ToggleTreeModel(TreeNode root) {
        super(root);
    }

    public ToggleTreeModel(TreeNode root, boolean asksAllowsChildren) {
        super(root, asksAllowsChildren);
    }

    /**
     * This links the model back to its tree; until it is called, getTree returns null.
     */
    public void bindTree(KeyToggleTree tree) {
        this.tree = tree;
    }

    public KeyToggleTree getTree() {
        return tree;
    }
}
