package com.zendeno.frontend.views.mbean.tree;

/**
 * A node that groups MBeans: a domain or a part of their object names.
 */
public class GroupNode extends MBeanTreeNode {

    public GroupNode(String name) {
        super(name);
    }
}
