/*
 * Shows merged backtraces of a selected method. The result is an AnnotatedResult, and the detail
 * panel is a MergedBacktracesView whose summation mode picks the displayed root and the row
 * height. As a merged view in backtrace mode, it tells AnalysisBase to drop the summary column,
 * keep no leaves when filtering by class, and ask the context for merged data. Root nodes of the
 * merged backtraces are recognised by MergedTreeBuilder's marker key; they get the context's icon
 * and are added to the icon legend.
 */
package com.zendeno.frontend.calltree.cumulated;

import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.NodeBase;
import com.zendeno.core.tree.AnnotatedTree;
import com.zendeno.core.tree.MergedTreeBuilder;
import com.zendeno.core.tree.MergedTreeBuilder.AnnotatedResult;
import com.zendeno.core.tree.TreeWrapper;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.calltree.cumulated.actions.AnalysisContext;
import com.zendeno.frontend.calltree.views.tree.CallTreeIcons;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.detail.DetailProvider;

import java.util.Set;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class BacktracesAnalysis extends CallTreeViewBase {
    public BacktracesAnalysis(ViewContext aParentPanel, AnalysisContext aView) {
        super(aParentPanel, aView);
        setTitle("Backtraces");
    }

    protected MergedBacktracesView createBacktracesView() {
        return new MergedBacktracesView((FrontendWindow) getFrontend(), getSettings(), this);
    }

    @Override
    public boolean isExpandedNode(CallTreeNode aNode) {
        return aNode.isBacktraceNode();
    }

    /**
     * In SELF mode the tree of the result's parent is shown; in TOTAL mode the result's own tree
     * is shown. Either way the root is taken through AnalysisBase's getTree call.
     */
    protected NodeBase getDisplayRoot(AnnotatedResult aSummary) {
        if (((MergedBacktracesView) getDetailPanel()).getSummationMode() == SummaryMode.SELF) {
            return super.getDisplayRoot(aSummary.getParent());
        } else {
            return super.getDisplayRoot(aSummary);
        }
    }

    @Override
    protected NodeBase getDisplayRoot(AnnotatedTree aSummary) {
        // The overrides below cast to AnnotatedResult, so this analysis must only ever be given
        // AnnotatedResult instances.
        return getDisplayRoot((AnnotatedResult) aSummary);
    }

    @Override
    protected NodeBase getDisplayRoot(TreeWrapper aWrapper) {
        // The TreeWrapper overload is routed here too, so every path to the display root reaches
        // the summation-mode choice.
        return getDisplayRoot((AnnotatedResult) aWrapper);
    }

    @Override
    public DetailProvider getDetailProvider(DefaultMutableTreeNode aTreeNode) {
        // Backtrace nodes offer no detail provider.
        return null;
    }

    @Override
    protected boolean isMergedView() {
        return true;
    }

    @Override
    public Icon getNodeIcon(CallTreeNode aNode) {
        if (isBacktraceRoot(aNode.getData())) {
            // The icon is looked up by the result's description; the generic backtrace icon is
            // used when the context has no icon for that key.
            AnnotatedResult node = (AnnotatedResult) getSelectedNode();
            String key = node.getDescription();
            Icon icon = getView().getIcon(key);
            if (icon != null) {
                return icon;
            } else {
                return CallTreeIcons.BACKTRACE;
            }
        } else {
            return super.getNodeIcon(aNode);
        }
    }

    @Override
    public String getFilterLabel(boolean aShowKey) {
        // With aShowKey and a description present, the context formats that description; without a
        // description the superclass label is used.
        if (aShowKey) {
            AnnotatedResult selection = (AnnotatedResult) getSelectedNode();
            String key = selection.getDescription();
            if (key != null) {
                return getView().formatLabel(key);
            } else {
                return super.getFilterLabel(aShowKey);
            }
        } else {
            return getView().getFilterLabel();
        }
    }

    @Override
    public boolean isTreeActive() {
        return false;
    }

    @Override
    public void collectNodes(DefaultMutableTreeNode aNode, Set aUsedIcons) {
        super.collectNodes(aNode, aUsedIcons);

        // Adds the backtrace icon to the legend's set whenever a backtrace root is found.
        if (aNode instanceof CallTreeNode && isBacktraceRoot(((CallTreeNode) aNode).getData())) {
            aUsedIcons.add(CallTreeIcons.BACKTRACE);
        }
    }

    @Override
    public float getRowHeight(CallTreeNode aNode) {
        // Rows are sized 1.0 in SELF mode and 0 in TOTAL mode.
        return ((MergedBacktracesView) getDetailPanel()).getSummationMode() == SummaryMode.SELF ? 1.0f : 0;
    }

    private boolean isBacktraceRoot(InvocationFilter.ProfileTreeData aData) {
        // A root is recognised by the key of the merged nodes; null data is never a root.
        return aData != null && MergedTreeBuilder.markerKey.equals(aData.getId());
    }

    @Override
    protected boolean isBacktraceMode() {
        return true;
    }

    @Override
    protected AnalysisDetailPanel createDetailPanel() {
        return createBacktracesView();
    }
}
