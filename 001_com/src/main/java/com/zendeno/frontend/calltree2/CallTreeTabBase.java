package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.tree.TreeComponent;
import com.zendeno.frontend.ui.base.tree.TreeTableView;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A tree of a call tree view in its {@link TreeHolderPanel}: the tree manager the subclass makes,
 * its tree (a {@link TreeTableView} drawn by the view's renderer) and the panel the tree scrolls in.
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
        treeManager = createTreeManager();
        TreeComponent tree = new TreeTableView(treeManager.getModel());
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(view.createRenderer());
        treeManager.setTree(tree);
        treeManager.setSelectionHandler(view.getTreeNodeFilter(tree));
        panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(tree), BorderLayout.CENTER);
        treeManager.setPanel(panel);
    }

    /** The model of a new tab's tree. */
    protected CallTreeModel getViewContext() {
        return new CallTreeModel(view);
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
        if (panel != null) {
            panel.removeAll();
        }
    }
}
