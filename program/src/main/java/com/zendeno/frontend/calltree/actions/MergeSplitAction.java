/*
 * Toggles merging of split call tree nodes in a SplitMergeState, either for a splitting class kind
 * with a method kind or for a single method id. syncWithNode asks the state whether the selected
 * node is merged and switches the action's name, icon and unmerged flag. actOnPath then merges or
 * unmerges according to that flag and refreshes the view.
 */
package com.zendeno.frontend.calltree.actions;

import com.welneria.framework.gui.KeyUtil;
import com.zendeno.core.data.filter.SplitMergeState;
import com.zendeno.core.model.ClassKind;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.detail.common.tree.DetailNode;
import com.zendeno.frontend.detail.common.tree.actions.DetailAction;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeNode;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

public class MergeSplitAction extends DetailAction {
    private static final Icon mergeIcon = FrontendUi.loadImage("split_nodes_merge_16.png");
    private static final Icon unmergeIcon = FrontendUi.loadImage("split_nodes_unmerge_16.png");
    private static final KeyStroke mergeShortcut = KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.ALT_MASK | KeyUtil.MENU_MASK);

    private AbstractCallTreeView treeView;
    private SplitMergeState mergeState;
    /**
     * Set only by showMergeAction and showUnmergeAction. actOnPath reads it to choose between
     * merging and unmerging, so it must match the selected node before the action runs.
     */
    private boolean unmerged = false;

    public MergeSplitAction(AbstractCallTreeView treeView, SplitMergeState mergeState) {
        this.treeView = treeView;
        // A null state is replaced by an empty one; setMergeState does the same, so mergeState is
        // never null.
        if (mergeState == null) {
            mergeState = new SplitMergeState();
        }
        this.mergeState = mergeState;
        putValue(ACCELERATOR_KEY, mergeShortcut);
        showMergeAction();
    }

    /** The merge state ({@link #getMergeState()}), as the probe call tree's selection takes it on. */
    public SplitMergeState getSplitState() {
        return getMergeState();
    }

    public SplitMergeState getMergeState() {
        return mergeState;
    }

    /** Takes on (a copy of) another view's merged nodes (a probe call tree shown from a payload view). */
    public void setMergeState(SplitMergeState mergeState) {
        this.mergeState = mergeState == null ? new SplitMergeState() : new SplitMergeState(mergeState);
    }

    @Override
    public void actOnPath(TreePath path) {
        DetailNode detailNode = (DetailNode) path.getLastPathComponent();
        ClassKind classKind = detailNode.getClassDescriptor().getKind();
        // Nodes of a splitting class kind merge by class kind and method kind together. Other
        // nodes merge by method id, and only if isMergeable allows it; otherwise nothing changes,
        // but the view is still refreshed.
        if (ClassKind.isSplitting(classKind)) {
            short methodKind = detailNode.getMethodKind();
            if (unmerged) {
                mergeState.unmergeKind(classKind, methodKind);
            } else {
                mergeState.mergeKind(classKind, methodKind);
            }
        } else {
            if (isMergeable(detailNode)) {
                long methodId = detailNode.getMethodInfo().getId();
                if (unmerged) {
                    mergeState.unmergeMethod(methodId);
                } else {
                    mergeState.mergeMethod(methodId);
                }
            }
        }
        treeView.onViewChanged();
    }

    private boolean isMergeable(DetailNode detailNode) {
        if (detailNode.hasMethodKind()) {
            short methodKind = detailNode.getMethodKind();
            // only these method kinds can be merged
            return methodKind == -4 || methodKind == -5 || methodKind >= -505 && methodKind <= -6;
        }
        return false;
    }

    /**
     * Updates name, description and icon of the action for the given node.
     * @param node The selected node.
     * @return true if the node can be merged or unmerged, false otherwise.
     */
    public boolean syncWithNode(CallTreeNode node) {
        // null means the node can't be merged at all; TRUE and FALSE give its current state.
        Boolean merged = queryMerged(node);
        if (merged != null && merged) {
            showUnmergeAction();
        } else {
            showMergeAction();
        }
        return merged != null;
    }

    /**
     * Returns a Boolean so that null can mark nodes with neither a splitting kind nor a mergeable
     * method kind.
     */
    private Boolean queryMerged(CallTreeNode node) {
        ClassKind classKind = node.getClassDescriptor().getKind();
        if (ClassKind.isSplitting(classKind)) {
            return mergeState.isKindMerged(classKind, node.getMethodKind());
        } else {
            if (isMergeable((DetailNode) node)) {
                long methodId = node.getMethodInfo().getId();
                return mergeState.isMethodMerged(methodId);
            }
        }
        return null;
    }

    /** Enabled for a selected node that can be merged or unmerged, named for what it does there. */
    @Override
    protected void updateEnabled() {
        super.updateEnabled();
        // The selection is read only if the inherited check left the action enabled; otherwise
        // node is null and the action ends up disabled.
        Object node = isEnabled() ? getTree().getSelectionPath().getLastPathComponent() : null;
        // syncWithNode runs last, so the name and icon change only for a CallTreeNode with a class
        // descriptor. A false result disables the action, and setEnabled then resets it to the
        // merge look.
        setEnabled(node instanceof CallTreeNode && ((CallTreeNode) node).getClassDescriptor() != null
            && syncWithNode((CallTreeNode) node));
    }

    @Override
    public void setEnabled(boolean newValue) {
        super.setEnabled(newValue);
        if (!newValue) {
            showMergeAction();
        }
    }

    public boolean isUnmerged() {
        return unmerged;
    }

    public void resetMerge() {
        mergeState.clear();
        showMergeAction();
    }

    private void showMergeAction() {
        unmerged = false;
        putValue(NAME, "Merge splitting level");
        putValue(SHORT_DESCRIPTION, "Merge nodes that have been split with the same criteria");
        putValue(SMALL_ICON, mergeIcon);
    }

    private void showUnmergeAction() {
        unmerged = true;
        putValue(NAME, "Unmerge splitting level");
        putValue(SHORT_DESCRIPTION, "Unmerge nodes that have been split with the same criteria");
        putValue(SMALL_ICON, unmergeIcon);
    }
}
