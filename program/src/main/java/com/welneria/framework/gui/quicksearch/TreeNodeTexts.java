package com.welneria.framework.gui.quicksearch;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/** The text a tree shows for a node: its renderer's label text, else the node's string. */
public class TreeNodeTexts {
    /**
     * Holds only static helpers; no instances are made.
     */
    private TreeNodeTexts() {
    }

    /**
     * The renderer is asked as for an unselected, unfocused cell at row -1, so the text does not
     * depend on where the node is shown.
     */
    public static String textOf(DefaultMutableTreeNode node, TreeCellRenderer renderer, JTree tree) {
        Component c = renderer.getTreeCellRendererComponent(tree, node, false, false, node.isLeaf(), -1, false);
        // A renderer that does not return a label, or a label without text, falls back to the
        // node's toString; a null node gives "null".
        if (c instanceof JLabel && ((JLabel) c).getText() != null) {
            return ((JLabel) c).getText();
        }
        return String.valueOf(node);
    }
}
