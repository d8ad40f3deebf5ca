package com.zendeno.frontend.detail.common.tree.actions;

import com.welneria.framework.gui.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * An action on the selected nodes of a tree: it is enabled while something is selected and acts on
 * the selected path, or on all of them where it supports several.
 */
@SuppressWarnings("serial")
public abstract class DetailAction extends BaseAction {
    private JTree tree;
    /**
     * Kept in a field so that setTree can remove the same listener it added.
     */
    private final TreeSelectionListener selectionListener = e -> updateEnabled();

    protected DetailAction() {
        // Disabled until a tree with a fitting selection is set; updateEnabled decides from then
        // on.
        setEnabled(false);
    }

    /** The tree whose selection the action works on. */
    public void setTree(JTree tree) {
        // Unhooked from the old tree first, so that the old tree's selection no longer enables the
        // action.
        if (this.tree != null) {
            this.tree.removeTreeSelectionListener(selectionListener);
        }
        this.tree = tree;
        if (tree != null) {
            tree.addTreeSelectionListener(selectionListener);
        }
        updateEnabled();
    }

    public JTree getTree() {
        return tree;
    }

    protected void updateEnabled() {
        int count = tree == null ? 0 : tree.getSelectionCount();
        // Enabled for exactly one selected path, or for several only where the action supports
        // them. An empty selection or no tree disables it.
        setEnabled(count == 1 || (count > 1 && supportsMultiplePaths()));
    }

    /** Whether the action is enabled for the tree's selection now. */
    public boolean isActive() {
        return isEnabled();
    }

    public void actionPerformed(ActionEvent e) {
        if (tree == null) {
            return;
        }
        TreePath[] paths = tree.getSelectionPaths();
        if (paths == null || paths.length == 0) {
            return;
        }
        if (paths.length > 1 && supportsMultiplePaths()) {
            actOnPaths(paths);
        } else {
            // This handles a single path, or several paths on an action that takes one; only the
            // first selected path is used.
            actOnPath(paths[0]);
        }
    }

    public abstract void actOnPath(TreePath path);

    /**
     * By default acts on each path in turn, in selection order.
     */
    protected void actOnPaths(TreePath[] paths) {
        for (TreePath path : paths) {
            actOnPath(path);
        }
    }

    public boolean supportsMultiplePaths() {
        return false;
    }

    /** Brings the action back to its start after the tree was built anew. */
    public void reset() {
        updateEnabled();
    }
}
