package com.zendeno.frontend.common.detail.tree.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * The analysis actions' base: attached to a tree, it is enabled by a single selected node and acts
 * on the selected path when it runs.
 */
class TreePathActionTest {

    /**
     * Records each path the base hands to performOn, so the test sees whether it was called and
     * with what.
     */
    @SuppressWarnings("serial")
    static class RecordingAction extends TreePathAction {
        final List<TreePath> paths = new ArrayList<TreePath>();

        @Override
        public void performOn(TreePath path) {
            paths.add(path);
        }
    }

    @Test
    void actsOnTheSelectedPathOfItsTree() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        DefaultMutableTreeNode first = new DefaultMutableTreeNode("a");
        DefaultMutableTreeNode second = new DefaultMutableTreeNode("b");
        root.add(first);
        root.add(second);
        JTree tree = new JTree(root);
        RecordingAction action = new RecordingAction();
        // From here the tree's selection decides whether the action is enabled.
        action.attachTo(tree);

        // With nothing selected it is disabled, and running it anyway must not reach performOn.
        assertFalse(action.isEnabled());
        action.actionPerformed(new ActionEvent(tree, 0, "analyze"));
        assertTrue(action.paths.isEmpty());

        // getPath() runs from the root to "b", matching the path the tree reports for it.
        TreePath path = new TreePath(second.getPath());
        tree.setSelectionPath(path);
        assertTrue(action.isEnabled());
        action.actionPerformed(new ActionEvent(tree, 0, "analyze"));
        assertEquals(List.of(path), action.paths);

        // Two selected nodes disable it again; only a single selection enables it.
        tree.setSelectionPaths(new TreePath[] { path, new TreePath(first.getPath()) });
        assertFalse(action.isEnabled());
    }
}
