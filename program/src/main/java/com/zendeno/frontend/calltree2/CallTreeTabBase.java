package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.tree.TreeComponent;
import com.zendeno.frontend.views.heapwalker.references.tree.base.AbstractHeapTreeView;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A tree of a call tree view in its {@link TreeHolderPanel}: the tree manager the subclass makes,
 * its tree (a {@link ThreadTree} drawn by the view's renderer) and the panel the tree scrolls in.
 * A new selection gives the view's actions the tree and their state; a right click selects the row
 * under the mouse and shows the {@link CallTreePopupMenu}.
 */
public abstract class CallTreeTabBase {
    private final AbstractCallTreeView view;
    private ThreadTreeManager treeManager;
    private JPanel panel;

    protected CallTreeTabBase(AbstractCallTreeView view) {
        this.view = view;
    }

    protected abstract ThreadTreeManager createTreeManager();

    /** Makes the tree manager, its tree and panel. */
    protected void initialize() {
        // The manager comes first because the tree is built on its model. The manager then gets
        // the tree, the selection handler and the panel, in that order.
        treeManager = createTreeManager();
        final TreeComponent tree = new ThreadTree(treeManager.getModel());
        // With the root hidden and handles shown, the top-level nodes act as the visible roots and
        // can still be expanded.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(view.createRenderer());
        treeManager.setTree(tree);
        treeManager.setSelectionHandler(view.getTreeNodeFilter(tree));
        tree.addTreeSelectionListener(e -> {
            // Every selection change updates the sort action's state and refreshes the navigators
            // through the helper's controller.
            view.updateSortAction(!tree.isSelectionEmpty(), tree);
            view.getHelper().getController().update();
        });
        AbstractHeapTreeView.addPopupMenu(tree, () -> new CallTreePopupMenu(view));
        panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(tree), BorderLayout.CENTER);
        treeManager.setPanel(panel);
    }

    /** The model of a new tab's tree. */
    protected CallTreeModel getViewContext() {
        return view.createCallTreeModel();
    }

    public AbstractCallTreeView getCallTreeView() {
        return view;
    }

    /** The view of the tab under the names its subclasses override. */
    protected AbstractCallTreeView getRootObject() {
        return getCallTreeView();
    }

    protected AbstractCallTreeView getDisplayView() {
        return getCallTreeView();
    }

    public ThreadTreeManager getTreeManager() {
        return treeManager;
    }

    public JPanel getPanel() {
        return panel;
    }

    public void dispose() {
        // The panel stays null until initialize has run, so dispose may be called before then.
        if (panel != null) {
            panel.removeAll();
        }
    }
}
