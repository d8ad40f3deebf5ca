package com.zendeno.frontend.views.base.tree;

import com.zendeno.frontend.calltree2.StatisticsPanel;

/**
 * The detail of a node of a tree view: its statistics (this invocation, the selected sub-tree,
 * all invocations), shown in a view of its own or nested in another view.
 */
public abstract class TreeDetailView extends StatisticsPanel {
    private final boolean nestedView;

    protected TreeDetailView(boolean nestedView) {
        this.nestedView = nestedView;
    }

    /** Whether the detail is shown inside another view (an analysis of the tree). */
    public boolean isNestedView() {
        // Fixed at construction.
        return nestedView;
    }
}
