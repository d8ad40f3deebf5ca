/*
 * Tracks whether sub-tree mode is on and keeps the view's listeners enabled in line with the
 * current selection. Every mode setter funnels into setSubTreeEnabled, which clears the model's
 * filters when the mode is turned off and then calls refreshState. refreshState classifies the
 * selection and passes the result to updateActions, which acts only when the view is a
 * CallTreeHost.
 */
package com.zendeno.frontend.calltree2;

import com.zendeno.frontend.calltree.cumulated.MergedBacktracesFactory;
import com.zendeno.frontend.calltree.cumulated.actions.AnalysisAction;
import com.zendeno.frontend.calltree.cumulated.actions.AnalysisContext;
import com.zendeno.frontend.calltree.cumulated.actions.AnalysisSpec;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class SubTreeNavigator extends ThreadTreeManager {
    private boolean subTreeEnabled = false;

    public SubTreeNavigator(CallTreeModel model) {
        super(model);
    }

    public void setSubTreeEnabled(boolean subTreeEnabled) {
        this.subTreeEnabled = subTreeEnabled;
        // Filters are cleared only when the mode is turned off; turning it on keeps the current
        // filters.
        if (!subTreeEnabled) {
            getModel().clearFilters();
        }
        refreshState();
    }

    /** The actions and the view switch the sub-tree mode (a root is set) under these names. */
    public void setRootActive(boolean rootActive) {
        setSubTreeEnabled(rootActive);
    }

    public void setSubTreeMode(boolean subTreeMode) {
        setSubTreeEnabled(subTreeMode);
    }

    public void setActive(boolean active) {
        setSubTreeEnabled(active);
    }

    /**
     * The analysis context of the selected node, made by the view as the analysis actions make it
     * (the model's filters, no siblings); null without a selection.
     */
    public AnalysisContext getCurrentContext() {
        TreePath path = getTree().getSelectionPath();
        if (path == null) {
            return null;
        }
        // The view is cast to MergedBacktracesFactory, so the model's view has to implement it.
        return ((MergedBacktracesFactory) getModel().getView()).createAnalysisContext(
            (DefaultMutableTreeNode) path.getLastPathComponent(), getModel().getFilters(),
            new AnalysisSpec(false, AnalysisAction.class));
    }

    public void refreshState() {
        TreePath selectedPath = getTree().getSelectionPath();

        boolean expandable = false;
        boolean isCallNodeSelected = false;
        boolean isParallelSelected = false;
        // While the controller is disabled, all three flags stay false.
        if (getModel().getView().getHelper().getController().isEnabled()) {
            isCallNodeSelected =
                selectedPath != null && (selectedPath.getLastPathComponent() instanceof CallTreeNode);
            // A parallel selection is a payload node whose parent is a call node.
            isParallelSelected =
                selectedPath != null && (selectedPath.getLastPathComponent() instanceof PayloadTreeNode) &&
                (((PayloadTreeNode)selectedPath.getLastPathComponent()).getParent() instanceof CallTreeNode);

            if (isCallNodeSelected) {
                CallTreeNode ctn = (CallTreeNode)selectedPath.getLastPathComponent();
                // An excluded or filtered call node counts as not selected and leaves expandable
                // false.
                if (ctn.getKind() != null && (ctn.getKind().isExcluded() || ctn.getKind().isFiltered())) {
                    isCallNodeSelected = false;
                } else {
                    expandable = ctn.isExpandable();
                }
            }
        }

        updateActions(expandable, isCallNodeSelected, isParallelSelected);
    }

    protected void updateActions(boolean expandable, boolean isCallNodeSelected, boolean isParallelSelected) {
        AbstractCallTreeView view = getModel().getView();
        if (view instanceof CallTreeHost) {
            CallTreeHost host = (CallTreeHost)view;
            // The main listener follows expandability and the tree listener follows sub-tree mode,
            // then the host refreshes its view.
            host.getListener().setEnabled(expandable);
            host.getTreeListener().setEnabled(subTreeEnabled);
            host.refreshView();
        }
    }
}
