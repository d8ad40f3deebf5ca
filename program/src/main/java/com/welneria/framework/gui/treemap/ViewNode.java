package com.welneria.framework.gui.treemap;

import javax.swing.tree.TreeNode;

/** A node shown in a tree map, found again in the tree by its path. */
public interface ViewNode {
    TreeNode[] getPath();
}
