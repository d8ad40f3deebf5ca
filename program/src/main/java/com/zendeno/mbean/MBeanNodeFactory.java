package com.zendeno.mbean;

/**
 * Makes the nodes of the MBean tree and formats their labels, for the view that shows the tree.
 */
public interface MBeanNodeFactory {

    /** The root of the tree. */
    TreeNodeModel createRootView();

    /** A group node for the part of the MBean names given by the path. */
    TreeNodeModel createNodeFor(String path);

    /** The node of an MBean: its object name and the last element of its path, shown as a tag. */
    TreeNodeModel createNode(String path, String lastElement);

    /** The label of a node, with its tag where it has one (null for none). */
    String formatLabel(String tag, String label);
}
