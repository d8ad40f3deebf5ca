package com.zendeno.mbean;

import javax.swing.tree.MutableTreeNode;

/**
 * A node of the MBean tree that a {@link MBeanNodeFactory} makes for the tree's builder: the
 * root, a group of MBeans (a domain or a part of their names) or an MBean.
 */
public interface TreeNodeModel extends MutableTreeNode {
}
