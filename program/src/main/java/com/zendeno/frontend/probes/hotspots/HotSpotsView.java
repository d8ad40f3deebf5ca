/*
 * Shows one probe's hot spots as a tree whose data is loaded asynchronously from the profiling
 * session. refreshView sends a ProbeHotSpotRequest carrying the thread selection, thread status,
 * operation type and the ids of hot spots to expand, and it stores the request id in
 * pendingRequestId. messageReceived passes ProbeHotSpotData to the event thread, where
 * handleHotSpotRecording drops any reply with another id and otherwise rebuilds the tree.
 * buildTreeFromCollection turns each kept hot spot into a top-level node with optional direct and
 * deferred operation groups plus a remainder node. selectedProbeIds gathers hot spots to expand
 * and is drained into the next request.
 */
package com.zendeno.frontend.probes.hotspots;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.util.PatternUtil;
import com.zendeno.agent.probe.Probe;
import com.zendeno.agent.probe.ProbeDescriptor;
import com.zendeno.agent.probe.structures.TrackingInfo;
import com.zendeno.api.agent.ProbeObjectType;
import com.zendeno.api.agent.ProbeValueType;
import com.zendeno.core.calltree.HotSpotBacktraces;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.core.calltree.ProbeHotSpot;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.comm.messages.ProbeHotSpotData;
import com.zendeno.core.comm.messages.ProbeStatusData;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.snapshot.TraceStatusMessage;
import com.zendeno.core.comm.protocol.ProbeHotSpotRequest;
import com.zendeno.core.settings.profiling.ProfilingMode;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.core.snapshot.ProbeData;
import com.zendeno.model.view.CallNodeSettings;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.detail.base.DataView;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.detail.FilterScope;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.detail.ViewFilterPanel;
import com.zendeno.frontend.threads.chooser.ThreadSelection;
import com.zendeno.frontend.detail.base.tree.HotSpotNodeData;
import com.zendeno.frontend.detail.base.tree.NodeRenderer;
import com.zendeno.frontend.detail.base.tree.ProbeIcons;
import com.welneria.framework.gui.CommonIcons;
import com.zendeno.frontend.settings2.CpuSettingsView;
import com.zendeno.frontend.settings2.ProbeHotSpotSettings;
import com.zendeno.frontend.j.TraceAware;
import com.zendeno.frontend.views.common.FilterSearchList;
import com.zendeno.frontend.views.base.actions.ColumnSet;
import com.zendeno.frontend.hotspot.HotSpotTree;
import com.zendeno.frontend.filter.TimeNode;
import com.zendeno.frontend.calltree2.CallTreeHost;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree2.ThreadTreeManager;
import com.zendeno.frontend.views.base.tree.GroupNodeData;
import com.zendeno.frontend.calltree2.PayloadTreeNode;
import com.zendeno.frontend.views.base.tree.SummaryPanel;
import com.zendeno.frontend.views.base.tree.TreeNodeHandler;
import com.zendeno.frontend.views.cpu.calltree2.SelectionSource;
import com.zendeno.frontend.calltree.actions.ResetRootAction;
import com.zendeno.frontend.probe.ProbePanel;
import com.zendeno.frontend.views.probes.ProbeInfo;
import com.zendeno.frontend.probe.ProbeView;
import com.zendeno.frontend.j.g.actions.CallTreeAction;
import com.zendeno.frontend.views.probes.calltree.ProbeCallTreeView;
import com.zendeno.frontend.views.probes.charts.TrackingInfoProvider;
import com.zendeno.frontend.views.probes.charts.actions.TrackingActionGroup;
import com.zendeno.frontend.views.probes.charts.actions.TrackingChartAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class HotSpotsView extends HotSpotTree implements DataView, TreeNodeHandler,
    TrackingInfoProvider, ProbeView {

    /**
     * Argument maps attached to the direct and deferred operation group nodes in
     * addOperationGroup; each holds only the operationType entry.
     */
    private static final Map<String, String> DIRECT_OPERATION_MAP = createOperationMap(
        "direct");
    private static final Map<String, String> DEFERRED_OPERATION_MAP = createOperationMap(
        "deferred");
    private ProbePanel probeHost;

    private static Map<String, String> createOperationMap(String operationType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("operationType", operationType);
        return map;
    }

    /**
     * Read once at class load from a system property. When it is false, hot spots with the
     * CONSOLIDATED descriptor are dropped in buildTreeFromCollection.
     */
    private static final boolean showConsolidation = Boolean.getBoolean(
        "zendeno.showProbeHotspotConsolidation");

    /**
     * Created in createActions only when the probe can track HOTSPOT objects and null otherwise,
     * so every use checks for null.
     */
    private TrackingActionGroup hotSpotResults;
    /**
     * Null when the filter scope is CLASSES, in which case isFilteredOut keeps every descriptor
     * even if filter text is set.
     */
    private Matcher[] filterMatchers;
    /**
     * Node ids of hot spots whose children should be loaded with the next request. Filled by
     * collectExpandedProbeIds, measureNode and expandRootNodes, and emptied when a request is
     * built or the view is cleared.
     */
    private Set<Integer> selectedProbeIds = new HashSet<Integer>();
    /**
     * Event id of the request in flight, or -1 when none is pending. While it is set, refreshView
     * sends nothing new, and only a reply carrying this id is applied.
     */
    private int pendingRequestId = -1;
    /**
     * The expandAll flag of the request in flight, kept so that the later reply can build the tree
     * with it.
     */
    private boolean pendingExpandAll = false;

    public static final String VIEW_ID = "zendeno.views.probes.hotSpots";

    public HotSpotsView(ProbePanel probeHost) {
        super(probeHost.getSettings());
        this.probeHost = probeHost;
        setViewTitle("Probe Hot Spots");
        SessionController sessionController = getSession().getController();
        sessionController.addMessageListener(ProbeHotSpotData.class, this);
        sessionController.addMessageListener(ProbeStatusData.class, this);
        sessionController.addStateListener((TraceAware) this);
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    protected FilterSection getDataModel() {
        return probeHost.getOwner();
    }

    public TrackingActionGroup getHotSpotResults() {
        return hotSpotResults;
    }

    @Override
    public void setRecording(boolean recording) {
        // Starting a recording empties the tree, but only once the tree panel exists.
        if (recording && getViewPanel().getTreePanel() != null) {
            buildRootNodes(Collections.<ProbeHotSpot>emptyList(), false);
        }
    }

    @Override
    public void onData(ProbeData data) {
    }

    @Override
    public void onProfileLoaded(ProbeData data) {
    }

    @Override
    public FilterProvider getFilterProvider() {
        return this;
    }

    @Override
    public boolean restoreSettings(Properties properties) {
        return true;
    }

    @Override
    public void applyState(TraceStatusMessage.State state, boolean error) {
    }

    @Override
    protected SelectionSource getDataSource() {
        return probeHost.getOwner().getDataSource();
    }

    @Override
    protected boolean acceptsKey(String key) {
        return super.acceptsKey(key) || key.equals("probeHotSpots");
    }

    @Override
    protected boolean applyProperties(Properties properties) {
        return true;
    }

    @Override
    protected ThreadSelection getFilterOptions() {
        return getDataSource().getThreadSelection();
    }

    /**
     * initData is ignored; every reload goes through refreshView, which asks the session for fresh
     * data instead of rebuilding locally.
     */
    @Override
    protected void reloadTree(boolean expandAll, boolean initData) {
        refreshView(expandAll);
    }

    @Override
    protected ColumnSet createColumnSet() {
        return null;
    }

    @Override
    public boolean isInvocationMode() {
        return false;
    }

    @Override
    public ResetRootAction getResetAction() {
        return probeHost.getRefreshTask();
    }

    @Override
    public CallTreeHost getSettings() {
        return probeHost.getProbeModel();
    }

    @Override
    public String getViewKey() {
        return VIEW_ID;
    }

    @Override
    public CallNodeSettings updateButtons() {
        return getSession().getSessionSettings().getProbeHotSpotSettings();
    }

    @Override
    public void onActivate() {
        refreshTreeView();
        super.onActivate();
        bindListeners();
    }

    @Override
    public void onDeactivate() {
        super.onDeactivate();
        // Dropping the pending id means a late reply to the abandoned request no longer matches
        // and is discarded. It also means the next refreshView is not blocked.
        pendingRequestId = -1;
    }

    @Override
    public void clear() {
        super.clear();
        selectedProbeIds.clear();
    }

    @Override
    public boolean isVisibleFor(String sessionName) {
        return super.isVisibleFor(sessionName) && probeHost.isActive();
    }

    @Override
    protected void createActions() {
        super.createActions();
        // Charts by time and by count are offered only for probes that can track HOTSPOT objects.
        // In snapshot mode the group starts disabled.
        if (getProbeSettings().getProbe().getTrackableObjects().contains(
            ProbeObjectType.HOTSPOT)) {
            List<TrackingChartAction> chartDataSources = new ArrayList<TrackingChartAction>();
            chartDataSources.add(
                new TrackingChartAction(
                    probeHost, this, ProbeValueType.TIMES,
                    "Hot Spot Times"));
            chartDataSources.add(
                new TrackingChartAction(
                    probeHost, this, ProbeValueType.COUNT,
                    "Hot Spot Counts"));
            hotSpotResults = new TrackingActionGroup(
                chartDataSources, getHotSpotLabel());
            hotSpotResults.setEnabled(!getSession().getController().isSnapshotMode());
        }
    }

    @Override
    protected void initControls() {
        super.initControls();
        getTableModel().setFilterKey(
            getProbeIdKey());
        getDataSource().addListener(this);
        getThreadStatusSelector().setTimed(isTimedProbe());
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        setWhiteBackground();
    }

    @Override
    protected void addLayoutEntries(MenuBuilder layout) {
        super.addLayoutEntries(layout);
        if (hotSpotResults != null) {
            layout.add(hotSpotResults.getButton(), MenuBuilder.FILL);
            layout.addSpacing(MenuBuilder.DEFAULT_GAP.intValue() + 1);
        }
    }

    @Override
    protected void addToolbarEntries(MenuBuilder toolBar) {
        super.addToolbarEntries(toolBar);
        if (hotSpotResults != null) {
            toolBar.add(hotSpotResults, MenuBuilder.TRAILING);
        }
    }

    @Override
    public synchronized void messageReceived(final ProfilerMessage message) {
        ProfilingData data = message.getData();
        if (getSession().getSessionSettings().isClosed()) {
            return;
        }
        if (data instanceof ProbeHotSpotData) {
            FrontendUi.runOnEventThread(new Runnable() {
                @Override
                public void run() {
                    handleHotSpotRecording(
                        (ProbeHotSpotData) data);
                }
            });
        } else {
            super.messageReceived(message);
        }
    }

    @Override
    public void decorateNode(CallTreeNode ctn, InvocationFilter filter) {
        // Hot spot nodes must never reach decoration; any other node passes through unchanged.
        if (ctn.getData() instanceof HotSpotNodeData) {
            throw new IllegalStateException();
        }
    }

    @Override
    public synchronized void refreshView(boolean expandAll) {
        // A call made while refreshing, paused or waiting for a reply is dropped, not queued, so
        // at most one hot spot request is in flight.
        if (isRefreshing() || isPaused() || pendingRequestId != -1) {
            return;
        }
        if (!FrontendApplication.getInstance().isDevMode()) {
            getSession().getController().updateStatus();
        }
        // Must run before the request is built, because it adds the currently expanded hot spots
        // and drains selectedProbeIds into the list that is sent. It yields null, leaving the set
        // untouched, when no tree panel exists yet.
        List<Integer> expandedProbeIds = collectExpandedProbeIds();
        String operationType = getSelectedOperationType();
        // Without a request name for this probe, nothing is sent and pendingRequestId stays -1.
        if (operationType != null) {
            ProbeHotSpotRequest request = new ProbeHotSpotRequest(getDataSource().getKey(),
                getFilterOptions().getThreadIds(),
                getThreadStatusSelector().getThreadStatus(), operationType, expandedProbeIds,
                probeHost.getItems());
            // This id is later compared with ProbeHotSpotData.getEventId in
            // handleHotSpotRecording.
            pendingRequestId = getSession().getController().sendRequest(
                prepareRequest(request));
            pendingExpandAll = expandAll;
        }
    }

    @Override
    protected boolean hasDetailNodes() {
        return true;
    }

    private String getSelectedOperationType() {
        return getProbeSettings().getRequestName();
    }

    private int getProbeIdKey() {
        return getProbeSettings().getProbeId();
    }

    private void handleHotSpotRecording(ProbeHotSpotData recording) {
        // Only the answer to the latest request is shown
        if (recording.getEventId() != pendingRequestId) {
            return;
        }
        // Clearing the id before the tree is rebuilt lets the next refreshView send a new request.
        pendingRequestId = -1;
        // Without payload recording there are no hot spots to show, so a hint replaces the tree;
        // updateControls still runs in both branches.
        if (!getSession().getPendingSession().isPayloadRecordingEnabled(getProbeIdKey())) {
            getViewPanel().showMessage(
                "Please enable payload recording for this probe.",
                CommonIcons.HINT_ICON);
        } else {
            applyThreadSelection(getFilterOptions());
            buildRootNodes(recording.getHotSpots(), pendingExpandAll);
        }
        updateControls();
    }

    private void buildRootNodes(Collection<ProbeHotSpot> entries, boolean expandAll) {
        getTableModel().applyComboItems();
        InvocationFilter filter = buildTreeFromCollection(entries);
        super.setFramesAndRefresh(filter, expandAll, null);
    }

    @Override
    public boolean isSelectable(CallTreeNode node) {
        return true;
    }

    /**
     * Adds the node id of each expanded direct child of the root to selectedProbeIds, then returns
     * the whole set as a list and empties it. Ids queued earlier by measureNode or expandRootNodes
     * are therefore sent exactly once. The list order follows the hash set and is not sorted.
     */
    private synchronized List<Integer> collectExpandedProbeIds() {
        ThreadTreeManager callTree = getViewPanel().getTreePanel();
        if (callTree == null) {
            return null;
        }
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) callTree
            .getModel().getRoot();
        JTree tree = callTree.getTree();
        // Only top-level hot spots are checked; expanded operation groups or deeper nodes add
        // nothing.
        for (int i = 0, n = root.getChildCount(); i < n; ++i) {
            TimeNode nodeAt = (TimeNode) root.getChildAt(i);
            TreePath path = new TreePath(nodeAt.getPath());
            if (tree.isExpanded(path)) {
                ProfileTreeData data = nodeAt.getData();
                if (data instanceof HotSpotNodeData) {
                    selectedProbeIds
                        .add(
                            ((HotSpotNodeData) data).getKey().getNodeId());
                }
            }
        }
        ArrayList<Integer> expandedProbeIds = new ArrayList<Integer>();
        expandedProbeIds.addAll(selectedProbeIds);
        selectedProbeIds.clear();
        return expandedProbeIds;
    }

    private InvocationFilter buildTreeFromCollection(
        Collection<ProbeHotSpot> entries) {
        // timeWindow sums getTotalTime of the kept hot spots only; for example, kept totals of 30
        // and 70 give a window of 100, and skipped hot spots add nothing.
        InvocationFilter filter = new InvocationFilter();
        long timeWindow = 0;
        for (ProbeHotSpot hotSpotData : entries) {
            ProbeDescriptor descriptor = hotSpotData.getDescriptor();
            // && binds tighter than ||, so a hot spot is skipped when its descriptor is null, or
            // when it is CONSOLIDATED while consolidation display is off.
            if (descriptor == null || !showConsolidation &&
                descriptor == ProbeDescriptor.CONSOLIDATED) {
                continue;
            }
            if (isFilteredOut(descriptor)) {
                continue;
            }
            timeWindow += hotSpotData.getTotalTime();
            InvocationFilter hotSpotsFilter = buildHotSpotNode(hotSpotData);
            // A hot spot without backtraces gets an empty node. The SENTINEL child is added only
            // with CPU recording on and either a snapshot session or a profiling mode other than
            // SAMPLING.
            if (hotSpotsFilter == null) {
                hotSpotsFilter = new InvocationFilter();
                if (isCpuRecordingEnabled() &&
                    (getSession().getSessionSettings().isSnapshot() ||
                        getSession().getSessionSettings().getProfilingMode() != ProfilingMode.SAMPLING)) {
                    hotSpotsFilter.addChild(InvocationFilter.SENTINEL);
                }
            }
            // The filter and its HotSpotNodeData refer to each other, and the sort mode current at
            // build time is stored in the data.
            HotSpotNodeData data = new HotSpotNodeData(hotSpotsFilter, hotSpotData,
                descriptor, getSortMode());
            hotSpotsFilter.setData(data);
            filter.addChild(hotSpotsFilter);
        }
        setTimeWindow(timeWindow);
        return filter;
    }

    protected boolean isCpuRecordingEnabled() {
        return getProbeSettings().isCpuRecording();
    }

    private boolean isFilteredOut(ProbeDescriptor descriptor) {
        // Filtering applies only with non-empty filter text, existing matchers and a descriptor
        // type name. An exclude filter then drops matching types and an include filter drops
        // non-matching ones; with an include filter matching type A, A is kept and B dropped.
        if (getTableModel().getFilterText().length() > 0) {
            boolean negative = getTableModel().getSelectedFilter().isExclude();
            if (filterMatchers != null && descriptor != null &&
                descriptor.getTypeName() != null) {
                boolean filterMatch = PatternUtil.matchesAny(
                    descriptor.getTypeName(), filterMatchers);
                return negative ? filterMatch : !filterMatch;
            }
        }
        return false;
    }

    /**
     * Returns null when the hot spot has no backtraces. For probes with deferred operations, a new
     * node holds a "Direct operations" and a "Deferred operations" group, each added only if
     * non-empty, plus a remainder. Otherwise the direct-operations filter itself is the result and
     * takes the remainder beside its call children.
     */
    private InvocationFilter buildHotSpotNode(ProbeHotSpot hotSpotData) {
        HotSpotBacktraces temporary = hotSpotData.getBacktraces();
        if (temporary != null) {
            ProbeInfo probeSettings = getProbeSettings();
            if (probeSettings.getProbe().isDeferredOperations()) {
                InvocationFilter result = new InvocationFilter();

                InvocationFilter directOps = temporary.getDirectOperations();
                if (directOps.getChildCount() > 0) {
                    addOperationGroup(result, directOps,
                        "Direct operations",
                        ProbeIcons.DIRECT_OPERATIONS,
                        probeSettings.getDirectSuffix(), DIRECT_OPERATION_MAP);
                }

                InvocationFilter deferredOps = temporary.getDeferredOperations();
                if (deferredOps.getChildCount() > 0) {
                    addOperationGroup(result, deferredOps,
                        "Deferred operations",
                        ProbeIcons.DEFERRED_OPERATIONS,
                        probeSettings.getOperationSuffix(true),
                        DEFERRED_OPERATION_MAP);
                }

                // The remainder uses both operation sets even when a group was not added, since an
                // empty set contributes zero count and time.
                addRemainderNode(hotSpotData, directOps, deferredOps, result);
                return result;
            } else {
                InvocationFilter result = temporary.getDirectOperations();
                // With null for deferred operations only direct children are counted. The children
                // are summed before the remainder is added to the same node, so it never counts
                // itself.
                addRemainderNode(hotSpotData, result, null, result);
                return result;
            }
        }
        return null;
    }

    private void addOperationGroup(InvocationFilter hotSpotFilter,
        InvocationFilter ops,
        String name, Icon icon, String suffix,
        Map<String, String> argumentMap) {
        // Sums count and total time over the direct children of ops, each of which must carry
        // data. For example, children with counts 3 and 5 and times 10 and 20 give a group with 8
        // invocations and time 30. The group data is attached to ops itself, and then ops becomes
        // a child of the hot spot node.
        int invocations = 0;
        long time = 0;
        for (Iterator it = ops.childIterator(); it.hasNext();) {
            InvocationFilter childFilter
                = (InvocationFilter) it.next();
            ProfileTreeData data = childFilter.getData();
            invocations += data.getCount();
            time += data.getTotalTime();
        }
        GroupNodeData data
            = new GroupNodeData(
            ops, name, time, invocations,
            icon, suffix, argumentMap);
        ops.setData(data);
        hotSpotFilter.addChild(ops);
    }

    // Adds a node for the count and time of the hot spot that its operation children do not cover
    private void addRemainderNode(ProbeHotSpot hotSpotData,
        InvocationFilter directOps,
        InvocationFilter deferredOps,
        InvocationFilter results) {
        // Counts of the two sets are summed separately while their times share one total. The
        // remainder is measured against the hot spot's getCount and getValue. For example, count
        // 10 and value 100, with direct children of 4 calls and 60 and deferred children of 3
        // calls and 25, leave 3 calls and 15.
        int directInvocations = 0;
        long time = 0;
        for (Iterator it = directOps.childIterator(); it.hasNext();) {
            InvocationFilter childFilter
                = (InvocationFilter) it.next();
            ProfileTreeData data = childFilter.getData();
            directInvocations += data.getCount();
            time += data.getTotalTime();
        }
        int deferredInvocations = 0;
        if (deferredOps != null) {
            for (Iterator it = deferredOps.childIterator(); it.hasNext();) {
                InvocationFilter childFilter
                    = (InvocationFilter) it.next();
                ProfileTreeData data = childFilter.getData();
                deferredInvocations += data.getCount();
                time += data.getTotalTime();
            }
        }
        int remainingCount = hotSpotData.getCount() -
            (directInvocations +
                deferredInvocations);
        long remainingTime = hotSpotData.getValue() - time;
        // A node is added when either value is positive; the other is stored as computed, even if
        // it is zero or negative.
        if (remainingCount > 0 || remainingTime > 0) {
            InvocationFilter remainderNode = new InvocationFilter();
            remainderNode.setData(
                new HotSpotData(remainderNode,
                    remainingTime,
                    remainingCount,
                    getSession().getController().getLabelSource().getCurrentLabelId()));
            results.addChild(remainderNode);
        }
    }

    @Override
    protected CpuSettingsView createTreeHelper() {
        return new ProbeHotSpotSettings(getSession(), isTimedProbe());
    }

    @Override
    protected synchronized int measureNode(CallTreeNode node, int offset,
        int timeWindow) {
        // Hot spot nodes are loaded by a new request instead of being measured here
        if (node.getData() instanceof HotSpotNodeData) {
            // Queues the hot spot for expansion and sends a new request through reloadTree and
            // refreshView, returning -1 instead of a measured value.
            selectedProbeIds
                .add(((HotSpotNodeData) node.getData()).getKey().getNodeId());
            reloadTree(false, false);
            return -1;
        } else if (((CallTreeNode) node.getPath()[1])
            .getData() instanceof HotSpotNodeData) {
            return -1;
        }
        return super.measureNode(node, offset, timeWindow);
    }

    @Override
    protected void expandRootNodes() {
        // Queues every top-level node and reloads once, so a single request carries all their ids.
        // Each root child is cast to HotSpotNodeData, so the top level must hold only hot spot
        // nodes. An empty tree sends nothing.
        ThreadTreeManager callTree = getViewPanel().getTreePanel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) callTree
            .getTree().getModel().getRoot();
        int childCount = root.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; ++i) {
                CallTreeNode hotSpotNode = (CallTreeNode) root
                    .getChildAt(i);
                HotSpotNodeData data = (HotSpotNodeData) hotSpotNode
                    .getData();
                selectedProbeIds.add(data.getKey()
                    .getNodeId());
            }
            reloadTree(false, false);

            getSession().getController().requestRefresh();
        }
    }

    @Override
    public CallTreeNode createNode(ProfileTreeData data, CallTreeModel treeModel) {
        return new HotSpotTreeNode(data, treeModel);
    }

    @Override
    public void addSummaryItems(List<InfoRow> items) {
        probeHost.getOwner().addSummaryItems(items);
        super.addSummaryItems(items);
    }

    @Override
    public String getExportName() {
        return "ProbeHotSpots";
    }

    protected FilterSearchList createFooterTable() {
        return new FilterSearchList(getSession(), false, true);
    }

    protected FilterSearchList getTableModel() {
        // Calls super.getFooter because this class's own getFooter calls back into this method.
        // The cast holds since createFooter builds a FilterSearchList.
        return (FilterSearchList) super.getFooter();
    }

    @Override
    public void refreshContent() {
        // Both steps always run; only their order depends on visibility. When showing, the call
        // tree view is refreshed before the matchers and this tree; otherwise the matchers are
        // rebuilt first.
        if (isShowing()) {
            refreshHotSpotDialog();
            refreshFilterMatchers();
        } else {
            refreshFilterMatchers();
            refreshHotSpotDialog();
        }
    }

    private void refreshFilterMatchers() {
        if (getTableModel().getSelectedFilter().getScope() ==
            FilterScope.CLASSES) {
            filterMatchers = null;
        } else {
            filterMatchers = PatternUtil.createMatchers(
                getTableModel().getFilterText(),
                getTableModel().getSelectedFilter(), false, true, false);
        }
        // A hidden view keeps the new matchers without rebuilding its tree until a later refresh.
        if (isShowing()) {
            super.refreshContent();
        }
    }

    private void refreshHotSpotDialog() {
        // The probe's call tree view is refreshed only if it exists and is showing.
        ProbeCallTreeView callTree = (ProbeCallTreeView) probeHost.findView(CallTreeAction.class);
        if (callTree != null && callTree.isShowing()) {
            callTree.refresh();
        }
    }

    @Override
    protected String getKeyPrefix() {
        return "nestedView";
    }

    @Override
    public Icon getIconFor(Object data) {
        // Top-level hot spot nodes use the probe's icon for their descriptor type name. Any other
        // data, or a descriptor without a type name, falls back to the base icon.
        if (data instanceof HotSpotTreeNode) {
            ProfileTreeData nodeData = ((HotSpotTreeNode) data
                ).getData();
            if (nodeData instanceof HotSpotNodeData
                ) {
                HotSpotNodeData hotSpotData = (HotSpotNodeData)
                    nodeData;
                ProbeDescriptor probeDescriptor = hotSpotData.getHotSpot().getDescriptor();
                if (probeDescriptor != null && probeDescriptor.getTypeName() != null) {
                    return getProbeSettings().getTypeIcon(
                        probeDescriptor.getTypeName());
                }
            }
        }
        return super.getIconFor(data);
    }

    @Override
    public String getDetailLabel(String objectId, PayloadTreeNode nodeData) {
        return getProbeSettings().getTypeDescription(objectId);
    }

    @Override
    protected NodeRenderer createTreeRenderer() {
        return new HotSpotSummaryRow(this);
    }

    @Override
    public void updateSortAction(boolean visible, JTree tree) {
        super.updateSortAction(visible, tree);
        // Outside snapshot mode, tracking charts are enabled only while the selection is non-empty
        // and holds nothing but top-level hot spots.
        if (tree != null && !getSession().getController().isSnapshotMode()) {
            TreePath[] selectionPaths = tree.getSelectionPaths();
            if (hotSpotResults != null) {
                hotSpotResults
                    .setEnabled(
                        allPathsAtLeafLevel(selectionPaths));
            }
        }
    }

    private boolean allPathsAtLeafLevel(TreePath[] selectionPaths) {
        if (selectionPaths == null || selectionPaths.length == 0) {
            return false;
        }
        for (TreePath treePath : selectionPaths) {
            // A path of length 2 is the root plus one child, that is, a top-level hot spot node.
            if (treePath.getPath().length != 2) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected SummaryPanel createSummary() {
        return new SummaryPanel(this) {
            @Override
            protected int getColumnCount() {
                return 4;
            }
        };
    }

    public String getHotSpotLabel() {
        return "hot spots";
    }

    @Override
    public TrackingInfo createTrackingInfo(ProbeValueType valueType) {
        // Gathers tracking ids of the selected top-level nodes; other paths and nodes without hot
        // spot data are skipped, so the array may be empty. Returns null when nothing is selected.
        // The cast relies on createNode building only HotSpotTreeNode instances.
        TreePath[] selectionPaths = getViewPanel().getTreePanel().getTree().getSelectionPaths();
        if (selectionPaths == null) {
            return null;
        }
        List<String> nodeIds = new ArrayList<String>();
        for (TreePath treePath : selectionPaths) {
            if (treePath.getPath().length != 2) {
                continue;
            }
            String hotSpotData = ((HotSpotTreeNode)
                treePath.getLastPathComponent()).isHotspotView();
            if (hotSpotData != null) {
                nodeIds.add(hotSpotData);
            }
        }
        return new TrackingInfo(nodeIds.toArray(new String[nodeIds.size()]),
            ProbeObjectType.HOTSPOT,
            valueType);
    }

    @Override
    public void onTreeRefreshed() {
        super.onTreeRefreshed();
        getSession().getController().updateStatus();
    }

    @Override
    public String getSessionOptions() {
        return "<p>Note that for some probes, the hot spot icon can be <b>individualized</b> based on the type of the hot spot. " +
            "In that case, the name of the hot spot type follows the icon in bold font.";
    }

    @Override
    public boolean isBacktraceVisible() {
        return getProbeSettings().hasBacktraces();
    }

    @Override
    public ThreadStatus getDefaultThreadStatus() {
        return ThreadStatus.ALL;
    }

    private ProbeInfo getProbeSettings() {
        return probeHost.getDescriptor();
    }

    @Override
    public boolean isTimedProbe() {
        Probe probe = getProbeSettings().getProbe();
        // False when the descriptor has no probe, and also when the probe is untimed.
        if (probe != null) {
            if (!probe.isUntimed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected ViewFilterPanel getFooter() {
        return getTableModel();
    }

    @Override
    protected ViewFilterPanel createFooter() {
        return createFooterTable();
    }

    @Override
    public CallNodeSettings getPrimaryData() {
        // Returns the same probe hot spot settings from the session as updateButtons.
        return updateButtons();
    }
}
