package com.zendeno.frontend.views.heapwalker.panels.references.base;

import com.welneria.framework.gui.tree.BaseTreeNode;

/**
 * A node of a heap tree that stands for no object, shown with its styled text by
 * {@link DefaultNodeRenderer}: what a view shows while its tree has no objects.
 */
public class DefaultNode extends BaseTreeNode {

    private final String text;

    /**
     * The text is only reachable through toString, which is what the renderers draw for this node.
     */
    public DefaultNode(String text) {
        this.text = text;
    }

    /**
     * The tree and DefaultNodeRenderer draw String.valueOf(node), so this text is the node's
     * visible label.
     */
    @Override
    public String toString() {
        return text;
    }
}
