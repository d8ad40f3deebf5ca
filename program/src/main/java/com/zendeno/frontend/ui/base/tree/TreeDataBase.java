package com.zendeno.frontend.ui.base.tree;

/**
 * The data model of a tree view, beside its tree's model: what the view keeps about how its tree is
 * loaded. The view makes it on first use ({@link TreeViewBase#getTreeModelBase()}) and drops it on
 * {@link TreeViewBase#reset()}.
 */
public abstract class TreeDataBase {
    /**
     * The owning view; fixed, so a reset makes a new instance rather than reusing this one.
     */
    private final TreeViewBase<?> view;

    protected TreeDataBase(TreeViewBase<?> view) {
        this.view = view;
    }

    public TreeViewBase<?> getView() {
        return view;
    }
}
