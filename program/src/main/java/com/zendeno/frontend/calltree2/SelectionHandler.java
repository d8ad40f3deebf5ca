package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.treemap.ViewNode;
import com.zendeno.frontend.base.view.mode.NodeHandler;
import com.zendeno.frontend.components.detail.table.ColumnsProvider;
import com.zendeno.frontend.ui.base.viewmode.TreeMapPanel;

import javax.swing.JTree;

/**
 * The tree map side of one tree of a call tree view (the view's {@code getTreeNodeFilter} makes
 * one for each of its trees): the node selected in the tree map and the node it zooms into, whose
 * sub-tree it shows. The tree's own selection stays the tree's. The subclass gives the entries of
 * the tree's tool bar section ({@link #createCellRenderer()}) and of its filter row
 * ({@link #createNodeHandler()}).
 */
public class SelectionHandler implements TreeMapPanel {
    private final AbstractCallTreeView view;
    private final JTree tree;
    private ViewNode selectedNode;
    private ViewNode zoomNode;

    public SelectionHandler(AbstractCallTreeView view, JTree tree) {
        this.view = view;
        this.tree = tree;
    }

    public AbstractCallTreeView getView() {
        return view;
    }

    /** The call tree view the tree belongs to (the columns providers' name for {@link #getView()}). */
    public AbstractCallTreeView getCallTree() {
        return view;
    }

    public JTree getTree() {
        return tree;
    }

    /** The tool bar entries of the tree's section; null for none. */
    protected ColumnsProvider createCellRenderer() {
        // By default the tree's section has no tool bar entries.
        return null;
    }

    /** The entries of the tree's filter row; null for none. */
    protected NodeHandler createNodeHandler() {
        return null;
    }

    @Override
    public ViewNode getSelectedNode() {
        return selectedNode;
    }

    @Override
    public void setSelectedNode(ViewNode node) {
        selectedNode = node;
        // Every selection change, clearing included, repaints the tree.
        repaint();
    }

    @Override
    public void clearSelectedNode() {
        setSelectedNode(null);
    }

    @Override
    public void setFocusNode(ViewNode node) {
        // Only the zoom node changes. Unlike a selection change, this does not repaint the tree.
        zoomNode = node;
    }

    /** The node the tree map zooms into; null before the view focused one. */
    public ViewNode getZoomNode() {
        return zoomNode;
    }

    /** The node whose sub-tree is shown (the call tree view's name for {@link #getZoomNode()}). */
    public ViewNode getDisplayedNode() {
        // Returns the same field as getZoomNode.
        return zoomNode;
    }

    @Override
    public void repaint() {
        tree.repaint();
    }
}
