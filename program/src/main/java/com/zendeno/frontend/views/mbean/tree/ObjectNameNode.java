package com.zendeno.frontend.views.mbean.tree;

/**
 * The node of one MBean: its object name, by which the view requests its data, and the tag
 * shown beside its label.
 */
public class ObjectNameNode extends MBeanTreeNode {

    private final String tag;

    public ObjectNameNode(String objectName, String tag) {
        // The object name is the node's name.
        super(objectName);
        this.tag = tag;
        // The node starts as a leaf; MBeanTreePanel.addAttributes allows children again in picker
        // mode.
        setAllowsChildren(false);
    }

    public String getObjectName() {
        return getName();
    }

    public String getTag() {
        return tag;
    }
}
