package com.zendeno.frontend.shared.detail.tree;

/**
 * A tree node that keeps its rendered label: after a change of what the labels show (names,
 * values, settings) the label is made again, for the node and its children.
 */
public interface LabelInvalidatable {
    /**
     * The contract covers the node and its children, so one call at the top of a subtree is
     * enough.
     */
    void invalidateLabels();
}
