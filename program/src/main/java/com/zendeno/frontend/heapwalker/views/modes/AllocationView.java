/*
 * Base for the heap walker's allocation tree and hot spot views, which hand most settings and
 * output to their owning AllocationsView: element type, header, info rows, HTML export and the
 * selected objects. The revision field holds the version of the heap walker's current set whose
 * result is shown, or -1; subclasses compare it in refresh to decide whether to start a
 * computation. Results arrive through setFrames and setFramesAndRefresh, which also set the
 * owner's result-available flag, and each tree selection change reaches the owner through
 * updateSelection. Subclasses supply refresh, createQuery and getSelectionStep.
 */
package com.zendeno.frontend.heapwalker.views.modes;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.command.request.heap.DataSetRequest;
import com.zendeno.core.data.settings.selection.SelectionType;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.detail.ViewFilterPanel;
import com.zendeno.frontend.base.view.filter.FilterPanel;
import com.zendeno.frontend.base.view.mode.DisplayMode;
import com.zendeno.frontend.views.ViewHost;
import com.zendeno.frontend.calltree2.CallTreeHost;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.heapwalker.HeapWalkerCache;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.SelectionStep;
import com.zendeno.frontend.heapwalker.views.AllocationsView;
import com.zendeno.frontend.heapwalker.views.PaddedButtonPanel;
import com.zendeno.frontend.ui.memory.allocation.AllocationNode;
import com.zendeno.frontend.memory.allocation.AllocationViewContext;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.statistics.AllocationStatistics;
import com.zendeno.session.statistics.StatisticsDetails;
import com.zendeno.session.statistics.StatisticsSource;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

public abstract class AllocationView extends AllocationViewContext {
    private AllocationsView owner;
    /**
     * Built in createComponents around the trigger action's button; addToolbar and
     * setToolbarVisible need it to exist.
     */
    private PaddedButtonPanel toolbar;

    /**
     * Version of the current set for which the shown result was computed; -1 after a null filter,
     * setRefreshEnabled, resetRevision or a subclass reset.
     */
    protected int revision = -1;
    /**
     * While false, a non-null filter passed to setFrames only flags a result as available instead
     * of showing it.
     */
    private boolean refreshEnabled = true;

    public AllocationView(AllocationsView owner, ViewHost viewHost, String helpTopic) {
        super(viewHost, AllocationsView.createTreeSettings(viewHost));
        this.owner = owner;
        setHelpTopic(helpTopic);
        // The owner shows the view's tool bar as soon as it has made the view.
        ensureBuilt();
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
        // Any change of this flag also drops the recorded revision.
        revision = -1;
    }

    @Override
    public ElementType getElementType() {
        return owner.getElementType();
    }

    @Override
    public void setElementType(ElementType elementType) {
        owner.setSnapshot(elementType);
    }

    @Override
    public synchronized void setFrames(InvocationFilter filter) {
        // while refreshing is disabled, a new result is only flagged as available
        if (filter != null && !refreshEnabled) {
            owner.setResultAvailable(true);
            return;
        }

        // Example: with refreshing enabled, setFrames(f1) shows f1 and disables refreshing;
        // setFrames(f2) then only flags a result; setFrames(null) enables refreshing again and
        // passes null on.
        refreshEnabled = filter == null;

        super.setFrames(filter);
    }

    protected int getRevision() {
        return owner.getWalkerView().getCurrentSet().getVersion();
    }

    @Override
    public synchronized void setFramesAndRefresh(InvocationFilter filter, boolean keepExpansion, List<InvocationNode> expandedPath) {
        // The owner reports a result only for a non-null filter, and only then is the set's
        // version recorded as the shown revision.
        owner.setResultAvailable(filter != null);

        if (filter != null)
            revision = getRevision();
        else
            revision = -1;

        super.setFramesAndRefresh(filter, keepExpansion, expandedPath);

        // Runs after the tree was replaced, so the owner's selected objects come from the new
        // nodes.
        updateSelection();
    }
    
    @Override
    public void valueChanged(final TreeSelectionEvent evt) {
        updateSelection();
    }

    protected void updateSelection() {
        AllocationNode[] selected = null;
        TreePath[] paths = getTreeHolder().getTreePanel().getTree().getSelectionPaths();

        ArrayList<AllocationNode> nodes = new ArrayList<AllocationNode>();

        if (paths != null && paths.length > 0) {
            MainPanel main = owner.getWalkerView().getAnalysis();

            for (TreePath element : paths) {
                CallTreeNode node = (CallTreeNode) element.getLastPathComponent();

                // Only selectable allocation nodes whose data id is known to the analysis's class
                // map count as selected objects; other selected rows are ignored.
                if (node instanceof AllocationNode && ((AllocationNode) node).isSelectable() && main.getClassMap().get(node.getData().getId()) != null) {
                    nodes.add((AllocationNode) node);
                }

            }
        }

        // With no such node the owner gets null, not an empty array.
        if (nodes.size() > 0) {
            selected = nodes.toArray(new AllocationNode[nodes.size()]);
        }

        owner.setSelectedObjects(selected);
    }

    public AllocationStatistics getStatistics() {
        SessionConfig sessionConfig = owner.getWalkerView().getSession().getSessionConfig();

        // Null when the session has no configuration; the statistics source and details are then
        // null as well.
        return sessionConfig != null ? sessionConfig.getAllocationStatistics() : null;
    }

    @Override
    protected boolean isRefreshable() {
        return false;
    }

    @Override
    protected FilterPanel createFilterPanel() {
        // The filter panel adds the owner's view selector to its menu.
        return new AllocationViewPanel(this);
    }

    public abstract SelectionStep getSelectionStep();

    /** What the selection is made in: the view chosen in the owner (tree, cumulated tree, tree map or hot spots). */
    public SelectionType getSelectionType() {
        return owner.getViewType();
    }

    public abstract DataSetRequest createQuery();

    public abstract void refresh(boolean refreshFilter);

    public AllocationsView getAllocationsView() {
        return owner;
    }

    protected HeapWalkerView getProcess() {
        return getAllocationsView().getWalkerView();
    }

    @Override
    public void updateHeader() {
        owner.createHeader();
    }

    @Override
    protected String getDataKey() {
        return owner.getWalkerView().getDataSource().getKey();
    }

    @Override
    protected void onReset() {
    }

    protected int getRevisionCount() {
        // Same value as getRevision.
        return owner.getWalkerView().getCurrentSet().getVersion();
    }

    protected HeapWalkerCache getDataContext() {
        return owner.getWalkerView().getCurrentView();
    }

    @Override
    protected boolean supportsExport() {
        return true;
    }

    @Override
    protected void addInfoRows(java.util.List<InfoRow> rows) {
        // Rows come in this order: the owner's, the aggregation level, then the superclass's.
        owner.addInfoRows(rows);

        rows.add(new InfoRow("Aggregation level", getElementType().getDisplayName()));

        super.addInfoRows(rows);
    }

    @Override
    protected synchronized boolean writeHtml(PrintWriter out, File dir) {
        // The owner's HTML is written only after the superclass output succeeded; on failure
        // nothing more is written and false is returned.
        if (!super.writeHtml(out, dir))
            return false;
        owner.printHtml(out, dir);
        return true;
    }

    @Override
    protected ViewFilterPanel createViewFilterPanel() {
        return null;
    }

    /** The tool bar's action: the call graph of the selected allocation node. */
    @Override
    public BaseAction getTriggerAction() {
        return getSortAction();
    }

    public void setViewEnabled(boolean enabled) {
        // Enables or disables the trigger action, whose button sits in the tool bar.
        getTriggerAction().setEnabled(enabled);
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        toolbar = new PaddedButtonPanel(getTriggerAction().createButton(false));
    }

    public void addToolbar(Box header) {
        header.add(toolbar);
    }

    public void setToolbarVisible(boolean visible) {
        // The tool bar shows only in the TREE display mode; in any other mode it stays hidden even
        // when visible is true.
        toolbar.setVisible(visible && getDisplayMode() == DisplayMode.TREE);
    }

    @Override
    public void reloadData() {
        // The owner's state is reset before the refresh, which passes false for the filter
        // refresh.
        owner.resetState();
        refresh(false);
    }

    public void resetRevision() {
        // Clears the revision and re-enables refreshing, so the next setFrames with a filter shows
        // it.
        revision = -1;
        refreshEnabled = true;
    }

    @Override
    protected boolean shouldCollapse() {
        return false;
    }

    @Override
    public CallTreeHost getSettings() {
        return null;
    }

    @Override
    public StatisticsSource getStatisticsSource() {
        return getStatistics();
    }

    @Override
    public StatisticsDetails getStatisticsDetails() {
        return getStatistics();
    }
}
