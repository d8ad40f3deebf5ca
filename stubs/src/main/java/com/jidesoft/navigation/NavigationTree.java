package com.jidesoft.navigation;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeModel;

/**
 * Stand-in for the commercial JIDE navigation tree (jide-oss lacks it): a tree for picking views,
 * without a root row and with the selection drawn across the whole width of the tree.
 */
public class NavigationTree extends JTree {
    public NavigationTree(TreeModel model) {
        super(model);
        setRootVisible(false);
        setShowsRootHandles(true);
        setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        int[] rows = getSelectionRows();
        if (rows != null) {
            g.setColor(UIManager.getColor("Tree.selectionBackground"));
            for (int row : rows) {
                Rectangle bounds = getRowBounds(row);
                g.fillRect(0, bounds.y, getWidth(), bounds.height);
            }
        }
        super.paintComponent(g);
    }
}
