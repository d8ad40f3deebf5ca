package com.zendeno.frontend.common.view.tree;

/**
 * A view that shows a tree; its popup menu ({@link TreeViewPopupMenu}) is built for it.
 */
public interface AbstractTreeView {
}
