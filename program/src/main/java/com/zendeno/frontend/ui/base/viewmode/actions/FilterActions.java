package com.zendeno.frontend.ui.base.viewmode.actions;

import com.zendeno.frontend.ui.base.tree.TreeViewBase;

/**
 * The actions of a tree view for view filters made from the selected node, in tree and in tree map mode. The view makes them
 * with its other actions and hands them out; they are only passed around so far.
 */
public class FilterActions {
    /**
     * The view these actions belong to; set once at construction.
     */
    private final TreeViewBase<?> view;

    public FilterActions(TreeViewBase<?> view) {
        this.view = view;
    }
}
