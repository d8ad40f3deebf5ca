package com.welneria.framework.gui.tree;

import javax.swing.tree.MutableTreeNode;

/** A tree node that adds children itself (in its own place and order) instead of appending them. */
public interface ChildNodeContainer {
    /**
     * The child is placed where this node chooses, not always appended.
     */
    void addChildNode(MutableTreeNode child);
}
