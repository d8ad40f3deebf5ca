package com.zendeno.frontend.views.common.tree.cellinfo;

import javax.swing.tree.TreePath;

/**
 * A tree, or a node of it, that says how a cell is drawn and what text stands for a path (in the
 * quick search and when the path is copied).
 */
public interface CellInfoProvider {

    /** How a cell is drawn. */
    enum CellStyle {
        /**
         * The only style, so every cell is drawn the same way.
         */
        PLAIN
    }

    CellStyle getCellStyle(TreePath path);

    /** The text of the path's last node, null for the tree's own text. */
    String getPathText(TreePath path);
}
