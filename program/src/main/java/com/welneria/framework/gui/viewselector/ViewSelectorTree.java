package com.welneria.framework.gui.viewselector;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import com.jidesoft.navigation.NavigationTree;

/**
 * The tree of a view selector: one row per item, drawn by the selector's renderer. Selecting a row
 * shows the item's component; clicking an item that can be selected also activates it.
 */
public class ViewSelectorTree extends NavigationTree {
    private final ViewSelector selector;
    private boolean measuring;

    public ViewSelectorTree(DefaultTreeModel model, ViewSelector selector) {
        super(model);
        this.selector = selector;
        setCellRenderer(selector.createCellRenderer());
        setBorder(createBorder());
        setRootVisible(false);
        // Without root handles the top-level rows show no expand icon.
        setShowsRootHandles(false);
        // A click count of 0 means clicks never expand or collapse a row.
        setToggleClickCount(0);
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        addTreeSelectionListener(e -> {
            TreePath path = e.getNewLeadSelectionPath();
            ItemNode node = path != null ? (ItemNode) path.getLastPathComponent() : null;
            // A category with no items is a leaf, and it is shown as an item of its own.
            if (node != null && node.isCategory() && !node.isLeaf()) {
                // A category of several items is no stop of its own (ItemNode.getNextItemNode):
                // it opens on its first item.
                selectItemNode((ItemNode) node.getFirstChild());
            } else if (node != null) {
                // A cleared selection, which has a null path, shows nothing new.
                selector.showItem(node.getEffectiveItem());
            }
        });
        // onSelect runs on every release over a row, including one that is already selected; it
        // does not depend on the selection listener.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (path != null) {
                    // The cast assumes every row's node is an ItemNode.
                    ViewItem item = ((ItemNode) path.getLastPathComponent()).getEffectiveItem();
                    if (item.isSelectable()) {
                        item.onSelect();
                    }
                }
            }
        });
    }

    /**
     * Vertically, the rows are as wide as the selector's items; the renderer takes its width from
     * here while the tree measures its rows, so the tree answers the item width at that time.
     */
    @Override
    public Dimension getPreferredSize() {
        // The selector is null while the superclass constructor runs, before the field is set.
        if (selector == null || selector.getOrientation() != ViewSelector.Orientation.VERTICAL) {
            return super.getPreferredSize();
        }
        // The renderer calls back in here during super.getPreferredSize. It gets the item width
        // with height 0, and the flag keeps the call from recursing.
        if (measuring) {
            return new Dimension(selector.getItemWidth(), 0);
        }
        measuring = true;
        try {
            Dimension size = super.getPreferredSize();
            size.width = selector.getItemWidth();
            return size;
        } finally {
            measuring = false;
        }
    }

    protected Border createBorder() {
        return BorderFactory.createEmptyBorder(4, 0, 4, 0);
    }

    public ViewSelector getSelector() {
        return selector;
    }

    /** Selects the row of the node, or of its category where that is shown in its place. */
    public void selectItemNode(ItemNode node) {
        if (node == null) {
            return;
        }
        // A node that has a parent node is selected through getOwnerOrSelf, and a node without one
        // is its own row.
        ItemNode row = node.getParentNode() != null ? node.getOwnerOrSelf() : node;
        TreePath path = new TreePath(row.getPath());
        setSelectionPath(path);
        scrollPathToVisible(path);
    }

    public void onNodeRemoved(ItemNode node) {
        TreePath selection = getSelectionPath();
        // The selection is cleared only when the removed node itself is selected.
        if (selection != null && selection.getLastPathComponent() == node) {
            clearSelection();
        }
    }

    public void expandAllNodes() {
        // getRowCount is read again on each pass, so rows shown by an expansion are expanded too,
        // down to the leaves.
        for (int row = 0; row < getRowCount(); row++) {
            expandRow(row);
        }
    }

    public int countVisibleRows() {
        return getRowCount();
    }

    /** The scroll position at which the selector jumps back to the top; -1: there is none. */
    public int getScrollResetPosition() {
        // This class always returns -1; a subclass can give a position.
        return -1;
    }
}
