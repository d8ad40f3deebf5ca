package com.welneria.framework.gui.tree;

import javax.swing.tree.TreeNode;

/** The model of a tree of check tree nodes; it is bound to the key toggle tree that shows it. */
public class CheckTreeModel extends ToggleTreeModel {
    public CheckTreeModel(TreeNode root, KeyToggleTree tree) {
        super(root);
        // A null tree leaves the model unbound.
        if (tree != null) {
            bindTree(tree);
        }
    }
}
