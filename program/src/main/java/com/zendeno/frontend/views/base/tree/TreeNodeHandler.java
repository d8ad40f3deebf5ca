package com.zendeno.frontend.views.base.tree;

import com.zendeno.core.model.InvocationFilter;
import com.zendeno.frontend.calltree2.CallTreeNode;

/**
 * What a tree view decides for its nodes: how a node whose children arrived from the agent is
 * decorated, and which nodes can be selected.
 */
public interface TreeNodeHandler {

    /**
     * Called for a node once its children's data has arrived from the agent.
     */
    void decorateNode(CallTreeNode node, InvocationFilter data);

    /**
     * Decides whether the node may be selected in the view's tree.
     */
    boolean isSelectable(CallTreeNode node);
}
