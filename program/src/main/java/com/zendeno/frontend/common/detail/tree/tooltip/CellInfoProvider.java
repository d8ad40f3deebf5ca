package com.zendeno.frontend.common.detail.tree.tooltip;

import javax.swing.tree.TreePath;

/**
 * A tree node with a tool tip of its own: the text for the node at the path (null for none) and
 * how the text is shown.
 */
public interface CellInfoProvider {

    /** How a tool tip's text is shown. */
    enum TextStyle {
        /** Plain text, wrapped to the tool tip's width. */
        PLAIN,
        /** Plain text whose lines are kept as they are (a stack trace). */
        PLAIN_NO_WRAP
    }

    /**
     * The node's tool tip text at the path; null for none.
     */
    String getTooltip(TreePath path);

    /**
     * Tells whether the text from getTooltip is wrapped or kept line by line.
     */
    TextStyle getTooltipStyle(TreePath path);
}
