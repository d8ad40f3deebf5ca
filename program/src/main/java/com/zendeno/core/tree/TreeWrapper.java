/*
 * Holds a NodeBase tree for subclasses that attach further results to it.
 */
package com.zendeno.core.tree;

import com.zendeno.core.model.NodeBase;

public class TreeWrapper {
    private NodeBase tree;

    public TreeWrapper(NodeBase tree) {
        this.tree = tree;
    }

    public NodeBase getTree() {
        return tree;
    }
}
