package com.zendeno.frontend.detail.views.tree.actions;

import javax.swing.JTree;

/**
 * An action of a tree view that depends on the tree's selection: the view tells it the tree each
 * time the selection changes.
 */
public interface TreeAction {
    /**
     * The selection of the tree has changed; null where the view shows no tree.
     */
    void updateSelection(JTree tree);

    /**
     * Whether the view leaves the action out of its menus and tool bar.
     */
    boolean isUnused();
}
