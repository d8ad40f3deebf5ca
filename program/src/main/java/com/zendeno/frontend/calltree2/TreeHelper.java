package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.TreeUtil;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Finds the nodes of a path from an earlier model of a call tree view in a newer one (through the
 * view's {@link TreePathResolver}; the view's path matcher when it restores its tree), and keeps the controller of the tree actions: they are enabled
 * while the view has data, and {@link Controller#update()} shows that on the trees' navigators.
 */
public class TreeHelper implements TreeUtil.PathMatcher {
    private final AbstractCallTreeView view;
    private final TreePathResolver resolver;
    private final Controller controller = new Controller();

    public TreeHelper(AbstractCallTreeView view) {
        this.view = view;
        this.resolver = new TreePathResolver(view);
    }

    /**
     * The path of the model's nodes that match each node of the path; null where the model has no
     * match for the whole path (a response for a node that is gone is dropped).
     */
    public TreePath findMatchingPath(TreePath path, CallTreeModel model) {
        TreePath result = resolver.resolvePath(path, model);
        // resolvePath matches only as far as the path goes, so a shorter result means the path
        // broke. For path A/B/C, a result of A/B gives null.
        return result.getPathCount() == path.getPathCount() ? result : null;
    }

    /**
     * The path of the model's nodes that match the path as far as they match (at least the root); the
     * view restores its expanded, collapsed and selected paths with it.
     */
    @Override
    public TreePath remapPath(TreePath path, TreeModel model) {
        return resolver.resolvePath(path, model);
    }

    /** Selects the node in the view's tree (as far as the tree's model matches its path) and scrolls to it. */
    public void select(DefaultMutableTreeNode node) {
        JTree tree = view.getTreeHolder().getMainView().getTree();
        // The path is remapped because the node may come from an older model than the tree's. The
        // selection can therefore end on an ancestor.
        TreePath path = remapPath(new TreePath(node.getPath()), tree.getModel());
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
    }

    public Controller getController() {
        return controller;
    }

    /** The state of the tree actions of the view's trees. */
    public class Controller {

        /** Whether the tree actions can be used: the view has data. */
        public boolean isEnabled() {
            // The tree actions stay disabled until the view is fully loaded.
            return view.isFullyLoaded();
        }

        /** Shows the actions' state again on the navigators of the view's trees. */
        public void update() {
            for (ThreadTreeManager entry : view.getTreeHolder().getEntries()) {
                // Only navigator entries whose tree has already been made are refreshed. All
                // others are skipped.
                if (entry instanceof SubTreeNavigator && entry.getTree() != null) {
                    ((SubTreeNavigator) entry).refreshState();
                }
            }
        }
    }
}
