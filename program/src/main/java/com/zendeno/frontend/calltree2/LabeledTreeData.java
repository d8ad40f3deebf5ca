package com.zendeno.frontend.calltree2;

import java.util.Map;

import javax.swing.Icon;

/**
 * The data of a call tree node that names itself instead of being named by its method: the text
 * of its label, its icon (null: the node's usual icon), a display name that the renderer shows
 * beside the label (null for none), and the properties it adds to an export of the node.
 */
public interface LabeledTreeData {
    String getText();

    Icon getIcon();

    String getName();

    /**
     * Adds this node's export entries to the given map, which belongs to the caller.
     */
    void putProperties(Map<String, String> properties);
}
