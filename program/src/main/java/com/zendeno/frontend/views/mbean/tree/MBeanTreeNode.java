package com.zendeno.frontend.views.mbean.tree;

import com.zendeno.mbean.TreeNodeModel;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the MBean view's tree, shown under its name.
 */
public abstract class MBeanTreeNode extends DefaultMutableTreeNode implements TreeNodeModel {

    private final String name;

    protected MBeanTreeNode(String name) {
        // The name is also the user object, so the node's string form is its name.
        super(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
