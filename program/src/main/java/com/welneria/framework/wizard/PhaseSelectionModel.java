package com.welneria.framework.wizard;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * The selection of a {@link PhaseTree}: a click on a phase doesn't select it but asks the wizard
 * to go there; the wizard then selects the phase it shows. Selections made by the tree itself
 * (while it adjusts) pass through.
 */
public class PhaseSelectionModel extends DefaultTreeSelectionModel {
    private final PhaseTree tree;

    public PhaseSelectionModel(PhaseTree tree) {
        this.tree = tree;
        setSelectionMode(SINGLE_TREE_SELECTION);
    }

    @Override
    public void setSelectionPaths(TreePath[] paths) {
        // Clearing, and selections the tree makes while adjusting, go straight through. Only other
        // selections are turned into navigation.
        if (tree.isSelectionAdjusting() || paths == null || paths.length == 0) {
            super.setSelectionPaths(paths);
            return;
        }
        if (!tree.canNavigate() || !(paths[0].getLastPathComponent() instanceof PhaseNode)) {
            // Clicks while the wizard can't navigate, or on a non-phase node, are dropped, and the
            // selection stays as it was.
            return;
        }
        TreePath path = tree.normalizePath(paths[0]);
        PhaseNode node = (PhaseNode) path.getLastPathComponent();
        // The selection isn't set here; the wizard selects the phase it ends up showing.
        if (node.getPhaseName() != null && tree.canSelectNode(node)) {
            tree.navigateTo(node.getPhaseName());
        }
    }

    @Override
    public void addSelectionPaths(TreePath[] paths) {
        // Routed through setSelectionPaths, so an extending click navigates too rather than adding
        // to the single selection.
        setSelectionPaths(paths);
    }
}
