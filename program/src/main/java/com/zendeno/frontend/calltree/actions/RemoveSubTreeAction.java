/*
 * Takes sub-trees out of the call tree by recording them in a FilterSet of hidden invocations and
 * in a list of RemovedNode entries, and puts them back through a dialog. actOnPaths asks for a
 * RemoveMode. For each expandable selected CallTreeNode it then hides either the node's invocation
 * id or the invocation nodes from getFrames. Both collections go to a FilterableTreeListener as a
 * RemovalState snapshot. The paired restore action is enabled while the filter set is non-empty.
 */
package com.zendeno.frontend.calltree.actions;

import com.zendeno.core.model.filter.FilterSet;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree2.FilterableTreeListener;
import com.zendeno.frontend.calltree2.SubTreeNavigator;
import com.zendeno.frontend.calltree2.TreeListener;
import com.zendeno.frontend.views.cpu.calltree.TreeNavigator;
import com.zendeno.frontend.invocation.removal.RemovalState;
import com.zendeno.frontend.invocation.removal.RemoveMode;
import com.zendeno.frontend.invocation.removal.RemoveModeDialog;
import com.zendeno.frontend.invocation.removal.RemovedNode;
import com.zendeno.frontend.invocation.removal.RemovedNodesDialog;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class RemoveSubTreeAction extends BaseTreeAction {
    private static final Icon removeIcon = FrontendUi.loadImage("element_tree_delete_16.png");

    private AbstractCallTreeView treeView;
    private RestoreSubTreesAction restoreAction;
    /**
     * hiddenState and removedSubTrees change together. Each RemovedNode's mode says which entries
     * it put into hiddenState, and showRestoreDialog uses it to take exactly those out again.
     */
    private FilterSet hiddenState = new FilterSet();
    private List<RemovedNode> removedSubTrees = new ArrayList<RemovedNode>();
    private RemoveModeDialog subTreeDialog;

    public RemoveSubTreeAction(AbstractCallTreeView treeView, RestoreSubTreesAction restoreAction) {
        this.treeView = treeView;
        this.restoreAction = restoreAction;
        putValue(NAME, "Remove Selected Sub-Tree");
        putValue(SMALL_ICON, removeIcon);
        putValue(SHORT_DESCRIPTION, "Remove the selected nodes and their sub-trees from the call tree");
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    }

    public RemovalState getSnapshot() {
        // The list is copied into a new ArrayList, and the filter set goes through its copy().
        return new RemovalState(new ArrayList<RemovedNode>(removedSubTrees), hiddenState.copy());
    }

    public void reset() {
        // Does nothing while no invocations are hidden; in that case removedSubTrees is left as is
        // and no refresh happens.
        if (!hiddenState.isEmpty()) {
            hiddenState.clear();
            removedSubTrees.clear();
            updateRestoreEnabled();
            refreshRoot();
        }
    }

    private void refreshRoot() {
        TreeNavigator node = getNode();
        // Only a SubTreeNavigator is refreshed; with no navigator set, or with another kind,
        // nothing happens.
        if (node instanceof SubTreeNavigator) {
            ((SubTreeNavigator) node).refresh();
        }
    }

    public FilterSet getHiddenState() {
        return hiddenState ;
    }

    /** The call tree view's name for {@link #getHiddenState()}. */
    public FilterSet getFilterSet() {
        return getHiddenState();
    }

    /** The removed sub-trees (the call tree view's name for {@link #getSnapshot()}). */
    public RemovalState getRemovedSubTrees() {
        return getSnapshot();
    }

    /** The removed sub-trees as the live memory section's options (the allocation tree's name for {@link #getSnapshot()}). */
    public RemovalState getOptions() {
        return getSnapshot();
    }

    /** The call tree view's name for {@link #restoreSnapshot(RemovalState)}. */
    public void setRemovedSubTrees(RemovalState removedSubTrees) {
        restoreSnapshot(removedSubTrees);
    }

    /** The call tree view's name for {@link #reset()}. */
    public void clear() {
        reset();
    }

    @Override
    public void actOnPath(TreePath path) {
        treeView.hideNodes(new TreePath[]{path});
    }

    @Override
    public boolean supportsMultiplePaths() {
        return true;
    }

    @Override
    protected void actOnPaths(TreePath[] paths) {
        // Removal is refused while view filters are active, before the mode dialog even opens.
        if (treeView.hasViewFilters()) {
            FrontendUi.showMessage(
                treeView,
                "Remove view filters",
                "Sub-trees can only be removed without view filters. Please remove the view filters and invoke the action again.",
                JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (subTreeDialog == null) {
            subTreeDialog = new RemoveModeDialog(treeView.getFrontendWindow());
        }
        // The single mode chosen in the dialog applies to every selected path.
        subTreeDialog.showDialog(true);
        if (subTreeDialog.isCanceled()) {
            return;
        }
        for (TreePath path : paths) {
            Object lastPathComponent = path.getLastPathComponent();
            if (lastPathComponent instanceof CallTreeNode) {
                CallTreeNode callTreeNode = (CallTreeNode) lastPathComponent;
                // Nodes that aren't CallTreeNodes or aren't expandable are skipped silently and
                // get no RemovedNode entry.
                if (treeView.isExpandable((DefaultMutableTreeNode) callTreeNode)) {
                    RemoveMode mode = subTreeDialog.getSelectedMode();
                    // The RemovedNode records the node, its frames and the mode, so
                    // showRestoreDialog can undo exactly this entry.
                    removedSubTrees.add(new RemovedNode(callTreeNode, getSubTreeCalls(callTreeNode), mode));
                    switch (mode) {
                        case ALL_INVOCATIONS:
                            // ALL_INVOCATIONS hides by the node's invocation id, and SUB_TREE
                            // hides the listed invocation nodes. A mode not listed here adds
                            // nothing to hiddenState but still gets a RemovedNode entry.
                            hiddenState.addInvocationId(getInvocationId(callTreeNode));
                            break;
                        case SUB_TREE:
                            hiddenState.addInvocations(getSubTreeCalls(callTreeNode));
                            break;
                    }
                }
            }
        }
        // The listener gets a fresh snapshot before updateState and onViewChanged, so the view is
        // rebuilt against the new removal state.
        TreeListener listener = treeView.getState();
        if (listener instanceof FilterableTreeListener) {
            ((FilterableTreeListener)listener).setRemovalState(getSnapshot());
        }
        treeView.updateState();
        treeView.onViewChanged();
        updateRestoreEnabled();
    }

    public void restoreSnapshot(RemovalState snapshot) {
        // Both collections are cleared first, so a null snapshot leaves nothing removed.
        hiddenState.clear();
        removedSubTrees.clear();
        if (snapshot != null) {
            hiddenState = snapshot.getFilter().copy();
            removedSubTrees = new ArrayList<RemovedNode>(snapshot.getInvocations());
        }
        treeView.onViewChanged();
        updateRestoreEnabled();
        refreshRoot();
    }

    private Long getInvocationId(CallTreeNode callTreeNode) {
        // The id of the node's data object serves as the invocation id for ALL_INVOCATIONS mode.
        return callTreeNode.getData().getId();
    }

    private List<InvocationNode> getSubTreeCalls(CallTreeNode callTreeNode) {
        return AbstractCallTreeView.getFrames(callTreeNode);
    }

    private void updateRestoreEnabled() {
        // Restore is enabled by hiddenState, not by the list, so entries whose mode added nothing
        // don't enable it on their own.
        restoreAction.setEnabled(!hiddenState.isEmpty());
    }

    public void showRestoreDialog() {
        RemovedNodesDialog removedNodesDlg = new RemovedNodesDialog(treeView.getFrontendWindow().getFrame(), false);
        removedNodesDlg.setItems(removedSubTrees);
        removedNodesDlg.setVisible(true);
        // Cancelling leaves both collections unchanged.
        if (removedNodesDlg.isCanceled()) {
            return;
        }
        List<RemovedNode> selected = removedNodesDlg.getSelectedItems();
        for (RemovedNode removedNode : selected) {
            CallTreeNode restoredNode = removedNode.getNode();
            switch (removedNode.getMode()) {
                case ALL_INVOCATIONS:
                    hiddenState.removeInvocationId(getInvocationId(restoredNode));
                    break;
                case SUB_TREE:
                    // Restore mirrors removal: the same id, or the stored descendants, leave
                    // hiddenState, and then the entry leaves the list.
                    hiddenState.removeInvocations(removedNode.getDescendants());
                    break;
            }
            removedSubTrees.remove(removedNode);
        }
        // Same notification as in actOnPaths, followed by a root refresh at the end.
        TreeListener listener = treeView.getState();
        if (listener instanceof FilterableTreeListener) {
            ((FilterableTreeListener)listener).setRemovalState(getSnapshot());
        }
        updateRestoreEnabled();
        treeView.updateState();
        treeView.onViewChanged();
        refreshRoot();
    }
}
