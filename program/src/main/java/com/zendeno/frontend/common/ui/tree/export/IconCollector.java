package com.zendeno.frontend.common.ui.tree.export;

import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node icon that tells which icons it draws for a node, so that a tree's legend lists only the
 * icons the tree shows.
 */
public interface IconCollector {
    /**
     * Adds each icon it draws for the node; the set drops icons already added.
     */
    void collectIcons(DefaultMutableTreeNode node, Set<Object> icons);
}
