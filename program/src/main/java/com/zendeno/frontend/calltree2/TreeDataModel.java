package com.zendeno.frontend.calltree2;

import com.zendeno.frontend.ui.base.tree.TreeDataBase;

/**
 * The data model of a call tree view: how far a node that is activated (double click, enter) while
 * the view is connected is expanded with the data requested for it. It is expanded by one level,
 * with every child regardless of its share of the node's value (a threshold in per mille of the
 * parent's value).
 */
public class TreeDataModel extends TreeDataBase {
    /**
     * One level, the activated node's children. With a threshold of 0 per mille, a child holding 5
     * of its parent's 1000 units (5 ‰) is still expanded.
     */
    private static final int ACTION_DEPTH = 1;
    private static final int ACTION_THRESHOLD = 0;

    public static TreeDataModel create(AbstractCallTreeView view) {
        return new TreeDataModel(view);
    }

    protected TreeDataModel(AbstractCallTreeView view) {
        super(view);
    }

    /** The levels below the activated node that are expanded, the node's own included. */
    public int getExpandDepth() {
        return ACTION_DEPTH;
    }

    /** The share of its parent's value (per mille) that a child must exceed to be expanded. */
    public int getExpandThreshold() {
        return ACTION_THRESHOLD;
    }
}
