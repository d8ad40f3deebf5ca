package com.zendeno.frontend.ui.base.tree;

/**
 * What makes the nodes of a tree view's tree; a tree view names its own
 * ({@link TreeViewBase#createNodeFactory()}).
 */
public abstract class NodeFactoryBase {
    /**
     * The view whose tree these nodes belong to; fixed for the factory's life.
     */
    private final TreeViewBase<?> view;

    protected NodeFactoryBase(TreeViewBase<?> view) {
        this.view = view;
    }

    public TreeViewBase<?> getView() {
        return view;
    }
}
