package com.welneria.framework.gui.tree;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

import com.welneria.framework.gui.quicksearch.SearchableTree;

/** The tree of a view: a framework tree that a quick search can take over. */
public class TreeComponent extends SearchableTree {
    public TreeComponent() {
        this(null);
    }

    public TreeComponent(TreeModel model) {
        super(model);
    }

    /**
     * Lays the shown rows out again and repaints them, after what their nodes show changed (a
     * display setting of the view): each row's node is told to the model as changed, which drops
     * the row's cached size.
     */
    public void refreshRows() {
        // Only a DefaultTreeModel has nodeChanged; with any other model the rows are only
        // repainted and keep their cached sizes.
        if (getModel() instanceof DefaultTreeModel) {
            DefaultTreeModel model = (DefaultTreeModel) getModel();
            for (int row = 0; row < getRowCount(); row++) {
                // The cast holds because a DefaultTreeModel's nodes are TreeNodes.
                model.nodeChanged((TreeNode) getPathForRow(row).getLastPathComponent());
            }
        }
        repaint();
    }
}
