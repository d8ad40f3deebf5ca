/*
 * Shows the result of one analysis as a call tree, with a detail panel above it and a filter
 * footer below it. Most questions about data, such as nodes, renderer, settings, titles and thread
 * status, are passed on to the current analysis context held in view. setView or copyFrom installs
 * a result, and refresh takes the root of the selected result and prunes the subtrees the user
 * removed. setFramesAndRefresh then narrows that root by the footer's class filter before the
 * superclass builds the tree. initComponents must run before setView, refresh or layout, because
 * those use the detail panel and footer it creates.
 */
package com.zendeno.frontend.calltree.cumulated;

import com.zendeno.frontend.calltree2.RemovedNodesPanel;
import com.zendeno.frontend.calltree2.CallTreeHost;
import com.welneria.framework.gui.tooltip.TooltipBalloon;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.model.filter.FilterSet;
import com.zendeno.core.model.MethodMatcher;
import com.zendeno.core.model.NodeBase;
import com.zendeno.core.tree.ProfilingVisitor;
import com.zendeno.core.tree.TreePruner;
import com.zendeno.core.tree.TreeWrapper;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.j.TracerContext;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.calltree2.SelectionListener;
import com.zendeno.frontend.calltree.cumulated.actions.AnalysisContext;
import com.zendeno.frontend.calltree.cumulated.actions.TimedNode;
import com.zendeno.frontend.filter.FilterProvider;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.RootPathPanel;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.calltree.views.tree.CallTreeModelFactory;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree2.CallTreeNodeInfo;
import com.zendeno.frontend.calltree2.PayloadTreeNode;
import com.zendeno.frontend.calltree2.ThreadTreeRequest;
import com.zendeno.frontend.calltree2.ThreadTreeManager;
import com.zendeno.frontend.calltree.actions.RemoveSubTreeAction;
import com.zendeno.frontend.settings.analysis.AnalysisSettingsView;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.detail.DetailProvider;
import com.zendeno.frontend.shared.detail.FilterChangeListener;
import com.zendeno.frontend.detail.FilterScope;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.detail.ViewFilterPanel;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.threads.chooser.ThreadGroupItem;
import com.zendeno.frontend.threads.chooser.ThreadSelection;
import com.zendeno.frontend.shared.detail.tree.PayloadFilter;
import com.zendeno.frontend.calltree2.NodeFactory;
import com.zendeno.session.ProbeData;
import com.zendeno.session.model.DataSource;

import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public abstract class AnalysisBase<R extends TreeWrapper, D extends AnalysisDetailPanel<R>>
    extends AbstractCallTreeView implements FilterChangeListener, PayloadFilter.Host, FilterProvider, SelectionListener {
    /**
     * getSessionKey returns this key for every subclass, so all analyses share one settings key.
     */
    private static final String SETTINGS_KEY = "zendeno.views.cpu.analyses";

    /**
     * Created by createDetailPanel in initComponents and null before then; setView, refresh and
     * copyFrom all write to it.
     */
    private D detailPanel;
    /**
     * The current analysis context, replaced by setView. Most overrides dereference it without a
     * null check; only getSettingsView and getElementType allow null.
     */
    private AnalysisContext view;
    /**
     * The result whose tree is shown; refresh reads it through getDisplayRoot, so it must be set
     * before the first refresh.
     */
    private R selectedNode;
    /**
     * The footer filter panel, built by the context in initComponents and returned by getFooter.
     */
    private ViewFilterPanel helper;
    /**
     * Created lazily by getSettingsView and cached after that.
     */
    private AnalysisSettingsView settingsView;
    /**
     * The context of the analysis that copyFrom copied state from. setView sets it back to null.
     */
    private AnalysisContext parentView;

    public AnalysisBase(ViewContext aContext, AnalysisContext aView) {
        super(aContext);
        view = aView;
    }

    protected abstract D createDetailPanel();

    @Override
    protected String getSessionKey() {
        return SETTINGS_KEY;
    }

    public AnalysisContext getParentView() {
        return parentView;
    }

    public ViewContext getAnalysisFrame() {
        return (ViewContext) super.getParentPanel();
    }

    @Override
    public DataSource<?> getPrimaryData() {
        // Passes the merged-view flag, so merged subclasses such as the backtraces analysis get a
        // different table model from the same context.
        return view.createTableModel(getFrontend().getSessionConfig(), isMergedView());
    }

    @Override
    public CallTreeNode createNode(InvocationFilter.ProfileTreeData aData, CallTreeModel aModel) {
        return view.createNode(aData, aModel, isMergedView());
    }

    @Override
    public boolean isDataAvailable() {
        return false;
    }

    @Override
    public TreeCellRenderer createRenderer() {
        return view.createRenderer(this);
    }

    /** An analysis wants its data while it is showing, as the other views of its filter panel do. */
    @Override
    public boolean isVisibleFor(String key) {
        return isShowing();
    }

    @Override
    public boolean isExcludedName(String aName) {
        return false;
    }

    @Override
    public AnalysisSettingsView getSettingsView() {
        // Returns null until the first call made while the view is showing and has a context;
        // applySettings treats null as nothing to apply.
        if (settingsView == null && isShowing() && view != null) {
            settingsView = view.createSettingsView(getFrontend(), isMergedView());
        }
        return settingsView;
    }

    /** The settings of the analysis shown: its context. */
    public AnalysisContext getAnalysisSettings() {
        return view;
    }

    protected boolean isMergedView() {
        return false;
    }

    /**
     * Order matters here: the fields are set first, because refresh reads selectedNode and view.
     * The detail panel is updated next, and the tree is rebuilt last.
     */
    public void setView(AnalysisContext aView, R aSelectedNode) {
        view = aView;
        parentView = null;
        selectedNode = aSelectedNode;

        // The detail panel needs the new context before updateSummary, because subclasses read it
        // there (for example for the help text).
        detailPanel.setView(aView, aSelectedNode);
        detailPanel.updateSummary(aSelectedNode);

        // Clears the footer text so that a class filter typed for the previous result does not
        // narrow the new tree in setFramesAndRefresh.
        getFooter().setFilterText("");
        // The forced refresh resets the subtree-removal action, so subtrees removed from the
        // previous result are not hidden in this one.
        refresh(true);
        applySettings(getSettingsView());
    }

    /** The tree shows its nodes as the analysis' settings say (headers, legend); no settings while hidden. */
    protected void applySettings(AnalysisSettingsView settings) {
        if (settings != null) {
            refreshColumnHeaders();
            onSettingsChanged();
        }
    }

    /** Whether an analysis can be made from the node; from any node unless the analysis says otherwise. */
    public boolean canAnalyze(CallTreeNode node) {
        return true;
    }

    /** The window whose session keeps the filters of the analysis' filter lists. */
    public FrontendWindow getFilterNode() {
        return getFrontend();
    }

    /** Shows the result of an analysis run, as {@link #setView(AnalysisContext, TreeWrapper)}. */
    public void setResult(AnalysisContext aView, R aResult) {
        setView(aView, aResult);
    }

    /**
     * Without a removal action, the selected result's root goes to the tree unchanged. With one,
     * its snapshot is shown in the detail panel and its hidden set is pruned from the root first.
     * aForce also empties that set before pruning.
     */
    public void refresh(boolean aForce) {
        NodeBase metrics = getSelectionMetrics();
        RemoveSubTreeAction hotSpotAction = getHotSpotAction();
        if (hotSpotAction != null) {
            if (aForce) {
                hotSpotAction.reset();
            }

            detailPanel.applyRemovalState(hotSpotAction.getSnapshot());

            FilterSet filterSet = hotSpotAction.getHiddenState();
            // Example: a context that is not expandable and not mergeable gives isLayered true and
            // mergeRecursions true. An expandable context gives false for both.
            boolean isLayered = !view.isExpandable();
            boolean mergeRecursions = isLayered && !view.isMergeable();
            metrics = (NodeBase) TreePruner.applyFilter(metrics, filterSet, mergeRecursions, isLayered);
        }

        // No call stack is passed, so any stack frames already pending stay as they are.
        setFramesAndRefresh(metrics, aForce, null);
    }

    @Override
    public synchronized void setFramesAndRefresh(InvocationFilter aFilter, boolean aForce, List<InvocationNode> aCallStack) {
        // Only the CLASSES scope with non-empty text narrows the tree here; the PAYLOAD scope is
        // handled by expandFilter and acceptsName instead.
        if (helper.getSelectedFilter().getScope() == FilterScope.CLASSES) {
            String filterText = helper.getFilterText();
            if (filterText != null && !filterText.isEmpty()) {
                MethodMatcher matcher = new MethodMatcher(filterText, helper.getSelectedFilter());
                // The context's probe is used as a matcher only when it is a MethodMatcher;
                // otherwise null is passed.
                MethodMatcher probe = view.getProbe() instanceof MethodMatcher ? (MethodMatcher) view.getProbe() : null;
                // The fully qualified name is needed because com.zendeno.session.ProbeData is
                // imported under the same simple name.
                com.zendeno.core.session.config.ProbeData instrumentationMode = getFrontend().getSessionController().getInstrumentationMode();
                // The third argument is true only when the session runs with dynamic
                // instrumentation.
                aFilter = ProfilingVisitor.filter(
                    aFilter,
                    getFrontendContext(),
                    instrumentationMode == com.zendeno.core.session.config.ProbeData.DYNAMIC_INSTRUMENTATION,
                    getFrontendContext().getMatchMode(),
                    getFrontend().getSessionConfig().getFilterSettings().getFilters(),
                    probe,
                    matcher,
                    keepLeaves(),
                    isBacktraceMode());
            }
        }

        super.setFramesAndRefresh(aFilter, aForce, aCallStack);
    }

    protected boolean isBacktraceMode() {
        return false;
    }

    /**
     * In backtrace mode leaves are never kept; otherwise they are kept only when the context is
     * expandable.
     */
    private boolean keepLeaves() {
        return !isBacktraceMode() && view.isExpandable();
    }

    @Override
    public void onViewChanged() {
        super.onViewChanged();
        // Not forced, so subtrees the user removed stay removed across view changes.
        refresh(false);
    }

    /** The thread selection changed: the analysis shows the threads of the new one. */
    @Override
    public void onSelectionChanged(ThreadSelection selection) {
        setThreadSelection(selection);
    }

    /** Shows the analysis for the threads of the selection (the view's onDataReceived). */
    protected void setThreadSelection(ThreadSelection selection) {
        onDataReceived(selection);
    }

    /** The aggregation level of the thread selection changed: the view changed, as for the thread trees. */
    @Override
    public void onAggregationChanged() {
        onViewChanged();
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        // The detail panel is created before the footer. The constructor has already set view,
        // which createDetail needs.
        detailPanel = createDetailPanel();
        helper = view.createDetail(this);
    }

    public D getDetailPanel() {
        return detailPanel;
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();

        JPanel content = getContentPanel();
        // The detail panel goes above the tree and the footer below it.
        content.add(detailPanel, "North");
        content.add(helper, "South");

        updateLayout();
    }

    @Override
    protected void afterLayout() {
        super.afterLayout();

        // Registered after layout. Every footer change then calls onFilterChanged, which runs
        // refresh(false).
        getFooter().addChangeListener(this);
    }

    @Override
    protected ViewFilterPanel getFooter() {
        return helper;
    }

    @Override
    protected synchronized int countNodes(CallTreeNode aParent, int aLow, int aHigh) {
        return -1;
    }

    @Override
    protected boolean canExpandRemotely(DefaultMutableTreeNode aNode) {
        return false;
    }

    @Override
    public void resetSelection() {
        super.resetSelection();
        // Returning to all threads goes through setThreadSelection, which reloads the data for the
        // new selection.
        setThreadSelection(new ThreadSelection(ThreadGroupItem.ALL_THREADS_MARKER));
    }

    @Override
    protected void addInfoRows(List<InfoRow> aRows) {
        super.addInfoRows(aRows);

        view.addInfoRows(aRows);
        RootPathPanel.addRootPathSection(aRows, view.getBaseNodes(), getFrontendContext());
        RemovedNodesPanel.addRemovedMethodsSection(aRows, view.getSettings());

        // The view-filter row is added only when the probe's description is non-empty.
        String filterText = view.getProbe().describe();
        if (filterText != null && !filterText.isEmpty()) {
            aRows.add(new InfoRow("View filter", filterText));
        }

        detailPanel.addInfoRows(aRows);
    }

    @Override
    public void setNodeId(Long aId) {
        // Only timed contexts can be selected in the tracer; for other contexts the call does
        // nothing.
        if (view instanceof TimedNode) {
            selectInTracer(aId, (TimedNode) view);
        }
    }

    protected void selectInTracer(Long aId, TimedNode aView) {
        TracerContext tracerContext = getFrontendContext().getService(TracerContext.class);
        tracerContext.handleSelection(aId, aView.getThreadSelection(), aView.getThreadIds(), aView.getAggregation(), aView.getThreadStatus(), aView.getBaseNodes(), aView.getSettings());
    }

    @Override
    public void onFilterChanged() {
        onRefresh();
    }

    /**
     * Final, but it goes through the overridable getDisplayRoot, so a subclass such as the
     * backtraces analysis can choose which tree is shown.
     */
    protected final NodeBase getSelectionMetrics() {
        return getDisplayRoot(selectedNode);
    }

    protected NodeBase getDisplayRoot(R aNode) {
        return aNode.getTree();
    }

    protected R getSelectedNode() {
        return selectedNode;
    }

    @Override
    public ElementType getElementType() {
        // Falls back to METHOD while there is no context yet.
        return view != null ? view.getAggregation() : ElementType.METHOD;
    }

    /**
     * Left empty on purpose: the aggregation always comes from the context, so an outside change
     * is ignored.
     */
    @Override
    public void setElementType(ElementType aAggregation) {
    }

    @Override
    public DetailProvider getDetailProvider(DefaultMutableTreeNode aTreeNode) {
        return super.getDetailProvider(aTreeNode);
    }

    @Override
    protected String getValueHeader() {
        return view.getTitle();
    }

    @Override
    protected boolean isExtended() {
        return false;
    }

    @Override
    protected boolean usesSummaryColumn() {
        return !isBacktraceMode();
    }

    @Override
    protected CallTreeNodeInfo getDetailInfo(CallTreeNode aNode) {
        return view.wrapNode(aNode);
    }

    @Override
    public boolean matchesCallFilter(String aName) {
        return super.matchesCallFilter(aName) && view.isVisibleName(aName);
    }

    @Override
    public void clearFilterState() {
        // For this view, clearing the filter state means offering to restore the subtrees that
        // were removed.
        getHotSpotAction().showRestoreDialog();
    }

    @Override
    public boolean acceptsName(String aName) {
        // In the PAYLOAD scope the context decides which names pass; in other scopes every name
        // passes.
        if (isPayloadMode()) {
            return view.acceptsName(aName);
        } else {
            return true;
        }
    }

    @Override
    protected InvocationFilter expandFilter(InvocationFilter aRoot) {
        // The payload wrapper is used only for a filtered context while the footer is in PAYLOAD
        // scope. It receives getFilter(), which throws for contexts that are not TimedNode.
        if (view.isFiltered() && isPayloadMode()) {
            return PayloadFilter.wrap(aRoot, this, getFilter());
        } else {
            return super.expandFilter(aRoot);
        }
    }

    private boolean isPayloadMode() {
        return helper.getSelectedFilter().getScope() == FilterScope.PAYLOAD;
    }

    /**
     * Shows a path that was chosen in another analysis of the same call tree: it is expanded and
     * selected in the tree shown, or, while this analysis has no tree yet, in the next tree it
     * receives.
     */
    public void showPath(List<InvocationNode> path, AnalysisBase<?, ?> source) {
        // A current tree with no children under its root counts as having no tree yet.
        if (getTreeHolder().getCurrent() != null && getTreeHolder().getCurrent().getChildCount(getTreeHolder().getCurrent().getRoot()) > 0) {
            expandPaths(path, true);
        } else {
            setPendingStackFrames(path);
        }
    }

    public AnalysisContext getView() {
        return view;
    }

    @Override
    protected MetricType getSortMode() {
        return view.createFilter();
    }

    @Override
    public CallTreeHost getSettings() {
        // The view that made the analysis context is a call tree host (call tree, allocation tree).
        return (CallTreeHost) view.getView();
    }

    @Override
    protected ThreadSelection getFilterOptions() {
        return view.createDataSource();
    }

    @Override
    protected String getTimeLabel() {
        return "Self time";
    }

    @Override
    public String getFilterName() {
        return view.getSubtitle();
    }

    @Override
    protected AnalysisBase getAnalysisBase() {
        return this;
    }

    @Override
    public ThreadStatus getFilter() {
        // Only timed contexts carry a thread status, and callers such as copyFrom check for
        // TimedNode before calling this.
        if (view instanceof TimedNode) {
            return ((TimedNode) view).getThreadStatus();
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    protected boolean isSortable() {
        return true;
    }

    @Override
    public void onRefresh() {
        refresh(false);
    }

    @Override
    public boolean hasToolbar() {
        // The toolbar is shown only for timed contexts.
        return view instanceof TimedNode;
    }

    @Override
    protected NodeFactory createNodeFactory() {
        return new CallTreeModelFactory(this);
    }

    @Override
    public boolean isAvailable() {
        return view.isAvailable();
    }

    @Override
    protected void decorateModel(CallTreeModel aModel, ThreadTreeRequest aDecoration) {
        view.prepare(aModel);
    }

    @Override
    protected synchronized void applyFrames(ThreadTreeManager aTreeRoot, InvocationFilter aRoot, boolean aForce, List<InvocationNode> aCallStack) {
        // The context configures the footer before each tree is applied, so footer options follow
        // the current analysis.
        view.configure(getFooter());
        super.applyFrames(aTreeRoot, aRoot, aForce, aCallStack);
    }

    @Override
    public boolean isCollapsible() {
        return view.isCollapsible();
    }

    @Override
    public boolean isCollapsibleEnabled() {
        // Enabled exactly when collapsible, so the collapse control can never be shown while
        // disabled.
        return view.isCollapsible();
    }

    @Override
    public boolean supportsTreeMap() {
        return view.hasResults();
    }

    /**
     * setView sets parentView back to null, so for the source's context to survive, this must run
     * after setView. The call ends with a forced refresh that uses the copied filter and the
     * pending frames.
     */
    public void copyFrom(List<InvocationNode> aCallStack, AnalysisBase aView) {
        parentView = aView.getView();
        detailPanel.copyStateFrom(aView.getDetailPanel());
        String viewFilterText = aView.getFooter().getFilterText();
        // Forces the CLASSES scope so that setFramesAndRefresh applies the copied text as a class
        // filter.
        getFooter().setScope(FilterScope.CLASSES);
        if (viewFilterText != null && !viewFilterText.isEmpty()) {
            // The source's filter is copied only when its text is non-empty; the text itself, even
            // empty or null, is always copied.
            getFooter().setFilter(aView.getFooter().getSelectedFilter());
        }
        getFooter().setFilterText(viewFilterText);
        setPendingStackFrames(aCallStack);
        refresh(true);

        // getFilter throws for contexts that are not timed, so both contexts are checked before
        // their thread statuses are compared.
        if (view instanceof TimedNode && aView.getView() instanceof TimedNode && getFilter() != aView.getFilter()) {
            new SwingWorker<Object, Object>() {
                @Override
                protected Object doInBackground() throws Exception {
                    // Pauses 300 ms off the event thread; done() then shows the balloon on the
                    // event dispatch thread, after the forced refresh above.
                    Thread.sleep(300);
                    return null;
                }

                @Override
                protected void done() {
                    String message = "<html>Times are different from the call tree analysis<br>because <b>All thread states</b> are displayed";
                    TooltipBalloon.showText(message, getDetailPanel().getStatusLabel());
                }
            }.execute();
        }
    }

    @Override
    protected ProbeData getProbeModel(PayloadTreeNode aKind) {
        return view.findTarget(aKind);
    }

    @Override
    public SettingsView getSettingsPanel() {
        return getSettingsView();
    }

    @Override
    public FilterSectionPanel getParentPanel() {
        // The analysis frame must be a FilterSectionPanel, or this cast throws ClassCastException.
        return (FilterSectionPanel) getAnalysisFrame();
    }
}
