package com.zendeno.frontend.shared.detail.tree.tooltip;

import javax.swing.tree.TreePath;

/**
 * A tree node with a tool tip of its own and the way the tool tip is shown: as plain text, or as
 * the lines of a JavaScript stack trace.
 */
public interface TooltipProvider {

    /** How a node's tool tip text is shown. */
    enum TooltipType {
        PLAIN,
        JAVA_SCRIPT_STACKTRACE
    }

    /** The tool tip of the node at the end of the path, null for none. */
    String getTooltipText(TreePath path);

    /**
     * Tells the renderer how to lay out the text that getTooltipText gives for the same path.
     */
    TooltipType getTooltipType(TreePath path);
}
