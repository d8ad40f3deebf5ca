package com.zendeno.frontend.detail.base.tree;

/**
 * A tree node that gives the label its renderer shows.
 */
public interface LabelProvider {
    /**
     * The text the renderer shows for this node.
     */
    String getLabel();
}
