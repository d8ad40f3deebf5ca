package com.zendeno.frontend.heapwalker.views.state;

import com.welneria.framework.gui.TreeUtil;
import com.welneria.framework.gui.treemap.ViewNode;
import com.zendeno.frontend.base.view.mode.DisplayMode;
import com.zendeno.frontend.ui.base.viewmode.TreeMapPanel;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * What the allocations view keeps of a set's tree when the selection moves on: the expanded and
 * selected rows come back in the tree made anew (matched by their texts), and the tree map's zoomed
 * and selected nodes come back only for the tree map.
 */
class AllocationsStateTest {

    /**
     * Every call builds fresh nodes, so a state taken from one tree can come back in another only
     * by matching texts, never by node identity.
     */
    private static JTree tree() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        DefaultMutableTreeNode a = new DefaultMutableTreeNode("a");
        DefaultMutableTreeNode b = new DefaultMutableTreeNode("b");
        a.add(new DefaultMutableTreeNode("a1"));
        b.add(new DefaultMutableTreeNode("b1"));
        root.add(a);
        root.add(b);
        return new JTree(new DefaultTreeModel(root));
    }

    /**
     * Children are looked up by their text, so the same names find the equal nodes in whichever
     * tree is passed; a name with no match is skipped and the path stays where it was.
     */
    private static TreePath path(JTree tree, String... names) {
        TreePath path = new TreePath(tree.getModel().getRoot());
        for (String name : names) {
            Object parent = path.getLastPathComponent();
            for (int i = 0; i < tree.getModel().getChildCount(parent); i++) {
                Object child = tree.getModel().getChild(parent, i);
                if (name.equals(child.toString()))
                    path = path.pathByAddingChild(child);
            }
        }
        return path;
    }

    @Test
    void expandedAndSelectedRowsComeBackInANewTree() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTree old = tree();
            old.expandPath(path(old, "a"));
            old.setSelectionPath(path(old, "b", "b1"));
            AllocationsState state = new AllocationsState();
            state.setExpansionState(TreeUtil.getExpandedPaths(old));
            state.setSelectionPaths(old.getSelectionPaths());

            // A second tree whose nodes differ from the ones the saved paths hold: this is what
            // the allocations view sees when it makes the tree anew.
            JTree shown = tree();
            boolean[] called = new boolean[1];
            // The callback must run once the restore is done; the one-element array lets the
            // lambda set the flag.
            state.restoreSelection(shown, () -> called[0] = true);

            assertTrue(shown.isExpanded(path(shown, "a")));
            assertEquals(path(shown, "b", "b1"), shown.getSelectionPath());
            assertTrue(called[0]);
        });
    }

    @Test
    void treeMapNodesComeBackForTheTreeMapOnly() {
        // ViewNode has a single abstract method, so lambdas serve here; only their identity is
        // checked, with assertSame.
        ViewNode zoom = () -> null;
        ViewNode selected = () -> null;
        Object[] set = new Object[2];
        // The proxy records the arguments of setFocusNode and setSelectedNode. Every other method
        // returns null, which works only as long as restoreMap calls no method with a primitive
        // return type, since null cannot be unboxed.
        TreeMapPanel map = (TreeMapPanel) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {TreeMapPanel.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setFocusNode"))
                        set[0] = args[0];
                    else if (method.getName().equals("setSelectedNode"))
                        set[1] = args[0];
                    return null;
                });
        AllocationsState state = new AllocationsState();
        state.setZoomNode(zoom);
        state.setSelectedNode(selected);

        // The tree mode has not been set to TREE_MAP, so neither node may be passed to the map.
        state.restoreMap(map);
        assertNull(set[0]);
        assertNull(set[1]);

        // Only in tree map mode are the zoom and selected nodes handed back, as the same
        // instances.
        state.setTreeMode(DisplayMode.TREE_MAP);
        state.restoreMap(map);
        assertSame(zoom, set[0]);
        assertSame(selected, set[1]);
    }
}
