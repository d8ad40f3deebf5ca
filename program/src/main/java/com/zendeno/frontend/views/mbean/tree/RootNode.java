package com.zendeno.frontend.views.mbean.tree;

/**
 * The root of the MBean tree; the domains are its children.
 */
public class RootNode extends MBeanTreeNode {

    public RootNode() {
        // The root has an empty name; the tree never shows it.
        super("");
    }
}
