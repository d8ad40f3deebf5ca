package com.zendeno.frontend.views.mbean.tree;

import com.welneria.framework.gui.quicksearch.QuickSearchController;
import com.welneria.framework.gui.quicksearch.QuickSearchHost;
import com.welneria.framework.gui.quicksearch.QuickSearchMode;
import com.welneria.framework.gui.quicksearch.QuickSearchSnapshot;
import com.welneria.framework.gui.quicksearch.SearchableTree;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree of the MBean view: the domains, the groups of the MBeans' key property values and the
 * MBeans, each shown under its last key property value with its object name as tool tip. Typed
 * letters start a quick search over the expanded rows.
 */
public class MBeanTree extends SearchableTree implements QuickSearchHost {
    private final QuickSearchController quickSearch;

    public MBeanTree() {
        // The RootNode is hidden, so the domains are the top rows, and root handles let them
        // collapse.
        super(new DefaultTreeModel(new RootNode()));
        setRootVisible(false);
        setShowsRootHandles(true);
        setCellRenderer(new NodeRenderer());
        // A JTree shows no tool tips unless it is registered, so getToolTipText would never be
        // asked without this.
        ToolTipManager.sharedInstance().registerComponent(this);
        quickSearch = new QuickSearchController(this);
        addKeyListener(quickSearch.getKeyHandler());
    }

    public QuickSearchController getQuickSearch() {
        return quickSearch;
    }

    /**
     * The view is no longer shown: an open quick search ends.
     */
    public void deactivate() {
        if (quickSearch.isActive()) {
            quickSearch.hidePopup();
        }
    }

    /**
     * Searches the rows from the selected one (the one after or before it for NEXT and PREVIOUS),
     * around the end, and selects the first whose label matches.
     */
    @Override
    public boolean search(QuickSearchSnapshot snapshot, QuickSearchMode mode) {
        int count = getRowCount();
        // If the tree is empty or the search text is empty, nothing matches and the selection
        // stays.
        if (count == 0 || snapshot.getText().length() == 0) {
            return false;
        }
        int step = mode == QuickSearchMode.QUICKSEARCH_PREVIOUS ? -1 : 1;
        int[] selected = getSelectionRows();
        // With no selection, the search starts at the first row.
        int start = selected == null || selected.length == 0 ? 0 : selected[0];
        if (mode != QuickSearchMode.QUICKSEARCH_NORMAL) {
            // NEXT and PREVIOUS skip the selected row itself, so repeating them moves on to the
            // next match instead of staying put.
            start += step;
        }
        // At most count rows are tried, each once, so a search without a match ends.
        for (int i = 0; i < count; i++) {
            // The double modulo keeps the row in 0..count-1 when the sum is negative or past the
            // end. With count 5: start -1 gives ((-1 % 5) + 5) % 5 = 4, the last row; start 5
            // gives 0, the first row.
            int row = ((start + step * i) % count + count) % count;
            TreePath path = getPathForRow(row);
            if (path != null && snapshot.matches(getLabel(path.getLastPathComponent()))) {
                setSelectionPath(path);
                scrollPathToVisible(path);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPopupShown() {
        setSearchActive(true);
    }

    @Override
    public void onPopupHidden() {
        setSearchActive(false);
    }

    /**
     * What a node shows: an MBean its tag (the last value of its key properties), a group its name.
     */
    static String getLabel(Object node) {
        if (node instanceof ObjectNameNode) {
            String tag = ((ObjectNameNode) node).getTag();
            // An MBean without a tag is shown under its full object name.
            return tag != null ? tag : ((ObjectNameNode) node).getObjectName();
        } else if (node instanceof MBeanTreeNode) {
            return ((MBeanTreeNode) node).getName();
        }
        // Any other node is shown by its string form.
        return String.valueOf(node);
    }

    @Override
    public String getToolTipText(java.awt.event.MouseEvent event) {
        TreePath path = getPathForLocation(event.getX(), event.getY());
        // Only MBean rows have a tool tip; null shows none.
        if (path != null && path.getLastPathComponent() instanceof ObjectNameNode) {
            return ((ObjectNameNode) path.getLastPathComponent()).getObjectName();
        }
        return null;
    }

    private static class NodeRenderer extends DefaultTreeCellRenderer {
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
                                                      int row, boolean hasFocus) {
            // The label is passed instead of the node. Otherwise the node's string form, which for
            // an MBean is its whole object name, would be shown.
            super.getTreeCellRendererComponent(tree, getLabel(value), selected, expanded, leaf, row, hasFocus);
            return this;
        }
    }
}
