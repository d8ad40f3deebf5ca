package com.welneria.framework.gui.tree;

/** A node that has a check box. */
public interface CheckableNode {
    /**
     * This is the current checked state of the node.
     */
    boolean isChecked();
}
