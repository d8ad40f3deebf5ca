package com.welneria.framework.wizard;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

/** The tree UI of a {@link PhaseTree} on Windows: a plain list of phases, without lines or expand handles. */
public class WizardWindowsTreeUi extends BasicTreeUI {

    /**
     * Empty, so no horizontal lines join rows to their parents.
     */
    @Override
    protected void paintHorizontalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds, TreePath path, int row,
            boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
    }

    /**
     * Empty, so no vertical lines are drawn.
     */
    @Override
    protected void paintVerticalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, TreePath path) {
    }

    /**
     * No row gets an expand or collapse handle, even a node with children.
     */
    @Override
    protected boolean shouldPaintExpandControl(TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
        return false;
    }
}
