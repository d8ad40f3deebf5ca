package com.zendeno.frontend.ui.base.viewmode.actions;

import com.zendeno.frontend.ui.base.tree.TreeViewBase;

/**
 * The actions of a tree view for the source of the selected node's method, in tree and in tree map mode. The view makes them
 * with its other actions and hands them out; they are only passed around so far.
 */
public class SourceActions {
    /**
     * The view these actions belong to; set once at construction.
     */
    private final TreeViewBase<?> view;

    public SourceActions(TreeViewBase<?> view) {
        this.view = view;
    }
}
