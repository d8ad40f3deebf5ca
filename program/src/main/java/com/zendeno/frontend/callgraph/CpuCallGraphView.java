/*
 * Shows the CPU call graph. It adds three cards of its own: a notice asking the user to record CPU
 * data, a progress panel and the graph panel. A graph comes either from the wizard (showWizard) or
 * from calculateGraph. calculateGraph stores the thread, status, aggregation, root path and
 * removal choices in fields and sends a graph request. The ProfileData reply reaches
 * messageReceived, which reads those stored fields. Both paths end in loadGraphInBackground, which
 * fills the graph panel on a worker thread and then shows the graph card on the event thread.
 * Display options come from the session's call graph settings and reach the panel through
 * updateSettings.
 */
package com.zendeno.frontend.callgraph;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.core.comm.graph.CallGraphRequest;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.core.snapshot.SnapshotLoader;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.callgraph.NodeData;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.calltree.actions.RemoveSubTreeAction;
import com.zendeno.frontend.calltree.actions.ResetRootAction;
import com.zendeno.frontend.calltree.actions.RestoreSubTreesAction;
import com.zendeno.frontend.calltree.actions.SetRootAction;
import com.zendeno.frontend.calltree2.CallTreeHost;
import com.zendeno.frontend.j.TraceAware;
import com.zendeno.frontend.j.TraceEventHandler;
import com.zendeno.frontend.j.TracerContext;
import com.zendeno.frontend.invocation.removal.RemovalState;
import com.zendeno.frontend.graph.actions.GenerateGraphAction;
import com.zendeno.frontend.graph.actions.AddNodesAction;
import com.zendeno.frontend.settings2.CallGraphSettings;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.detail.base.panels.ActionPrompt;
import com.zendeno.frontend.views.common.panels.EmptyStateComponent;
import com.zendeno.frontend.views.common.panels.ProfileViewBase;
import com.zendeno.frontend.views.common.panels.ProgressPanel;
import com.zendeno.session.SessionEvent;
import com.zendeno.session.settings.CallGraphViewSettings;
import com.zendeno.session.options.types.Aggregation;
import com.zendeno.session.options.types.Scope;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class CpuCallGraphView extends ProfileViewBase<FrontendWindow> implements MessageListener, TraceAware, TraceEventHandler {
    private static final String viewKey = "zendeno.views.cpu.graph";

    /**
     * Card names passed to addCard and showCard; onShow also compares the current card with
     * graphKey to tell whether a graph is displayed.
     */
    private static final String recordNoticeKey = "recordNotice";
    private static final String waitKey = "wait";
    private static final String graphKey = "graph";

    /**
     * Both actions are created in createActions and dereferenced by many methods here, so
     * createActions must have run first. They are disabled while a graph is prepared and enabled
     * again once it is shown.
     */
    GenerateGraphAction graphAction;
    AddNodesAction refreshAction;
    private ActionPrompt recordNoticePanel;
    private ProgressPanel waitPanel;
    CallGraphPanel graphPanel;

    private CallGraphWizard callGraphWizard;
    private MethodSelectionPanel addNodesDialog;

    /**
     * Data of the latest graph, set from a ProfileData reply or from the wizard; it is handed to
     * the graph panel and to the add-nodes dialog.
     */
    ProfileData graphData;

    /**
     * Parameters of the last calculateGraph call. They are kept because messageReceived needs them
     * to load the graph when the reply arrives, and GraphSource reads selectedNodes.
     */
    private Long selectedNodeId;
    private Object threadObject;
    private ThreadStatus threadState;
    private ElementType selectedThreads;
    private CallGraphSettings threadFilter;
    private List<InvocationNode> selectedNodes;
    private RemovalState nodeSource;

    /**
     * What the shown graph was calculated from, as its header shows it: the call tree root and the
     * removed nodes (the graph has no call tree of its own, so their actions change nothing).
     */
    public class GraphSource implements CallTreeHost {
        private final ResetRootAction resetRootAction = new ResetRootAction() {
            protected void onReset() {
            }
        };
        private final RestoreSubTreesAction restoreAction = new RestoreSubTreesAction(null);
        private final SetRootAction setRootAction = new SetRootAction();
        private final RemoveSubTreeAction removeAction = new RemoveSubTreeAction(null, restoreAction);

        /** The call tree whose selection the graph was calculated for: this source. */
        public CallTreeHost getThreadSelection() {
            return this;
        }

        public SetRootAction getListener() {
            return setRootAction;
        }

        public ResetRootAction getTreeListener() {
            return resetRootAction;
        }

        public RemoveSubTreeAction getViewSettings() {
            return removeAction;
        }

        public void refreshView() {
            refreshViews();
        }

        public RestoreSubTreesAction getRemovedPanel() {
            return restoreAction;
        }

        public boolean isRootPathVisible() {
            // True only after calculateGraph stored a non-null list; a graph made through the
            // wizard does not change this field.
            return selectedNodes != null;
        }

        public List<InvocationNode> getRootPath() {
            return selectedNodes;
        }
    }

    private final GraphSource graphSource = new GraphSource();

    public CpuCallGraphView(TracerContext cpuView) {
        // The given context becomes the parent view, which getCpuView casts back to TracerContext.
        super(cpuView);
        setViewName("Call Graph");
    }

    /** The window the view is shown in. */
    public FrontendWindow getContainer() {
        return getFrontend();
    }

    /** What the shown graph was calculated from. */
    public GraphSource getProfilingSettings() {
        return graphSource;
    }

    public TracerContext getCpuView() {
        return (TracerContext) super.getParentView();
    }

    @Override
    public String getViewKey() {
        return viewKey;
    }

    public void setRecording(boolean recordingEnabled) {
        // The recording flag lives in the session's call graph settings, not in this view;
        // onSessionEvent copies it into the graph panel's filter toggle.
        getSettings().setRecording(recordingEnabled);
    }

    public boolean isRecording() {
        return getSettings().isRecording();
    }

    public GenerateGraphAction getGraphAction() {
        return graphAction;
    }

    public AddNodesAction getRefreshAction() {
        return refreshAction;
    }

    @Override
    public void onShow() {
        super.onShow();

        if (!getCurrentCard().equals(graphKey)) {
            // no graph is shown, so the settings view is reset
            setSettingsView((SettingsView) null);
        }
    }

    @Override
    public boolean handlesProperty(String propertyName) {
        // Only the threads property is handled, and only while the view is on screen.
        return propertyName.equals("threads") && isShowing();
    }

    @Override
    public void messageReceived(final ProfilerMessage message) {
        // The reply is handled on the Swing event thread because it resets the graph panel and
        // switches cards. When the stored node id has no entry in the new data, an empty array is
        // passed, so no node names are added.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                graphData = (ProfileData) message.getPayload();
                NodeData node = graphData.getNodes().get(selectedNodeId);
                NodeData[] nodes;
                if (node != null) {
                    nodes = new NodeData[]{node};
                }
                else {
                    nodes = new NodeData[]{};
                }
                graphPanel.resetView();
                loadGraphInBackground(nodes, selectedThreads, threadObject, threadState, selectedNodes, nodeSource);
            }
        });
    }

    @Override
    public synchronized void onSessionEvent(SessionEvent event) {
        super.onSessionEvent(event);

        CallGraphViewSettings settings = getSettings();
        if (settings != null && event.getName().equals(settings.getKey())) {
            if (getFrontend().getSessionController().isConnected()) {
                updateSettings(true);
            }
            graphPanel.getFilterAction().getToggleModel().setSelected(settings.isRecording());
        }
    }

    @Override
    public void clearData() {
        super.clearData();

        // After clearing there is no graph to add nodes to, so the add-nodes action stays disabled
        // until the next graph is shown.
        graphPanel.clearGraph();
        refreshAction.setEnabled(false);
    }

    @Override
    public void onConnected() {
        super.onConnected();

        FrontendWindow frontend = getFrontend();
        // The graph action is offered when CPU recording is configured for the session or already
        // running. Example: if recording is neither configured nor started, the record notice card
        // is shown and the graph action is disabled.
        if (frontend.getSessionConfig().isRecordCpu() || frontend.getSessionController().isCpuRecording()) {
            setStateCard("enabled");
            graphAction.setEnabled(true);
        }
        else {
            setStateCard(recordNoticeKey);
            graphAction.setEnabled(false);
        }
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
        graphAction.setEnabled(false);

        if (callGraphWizard != null && callGraphWizard.isVisible()) {
            callGraphWizard.finish();
        }
    }

    @Override
    public SettingsView getSettingsView() {
        // Created once, lazily, and only when settings are available; until then null is returned.
        if (threadFilter == null && isSettingsAvailable()) {
            threadFilter = new CallGraphSettings(getFrontend());
        }
        return threadFilter;
    }

    @Override
    public boolean showWizard() {
        // The wizard is created on the first call and reused afterwards.
        if (callGraphWizard == null) {
            callGraphWizard = new CallGraphWizard(this);
        }

        // graph data goes to the wizard while it is open
        SessionController sessionController = getFrontend().getSessionController();
        sessionController.removeMessageListener(ProfileData.class, this);
        sessionController.addMessageListener(ProfileData.class, callGraphWizard);
        callGraphWizard.open(getParentWindow());
        // Once open returns, this view takes the ProfileData messages back. Without this step,
        // later replies to calculateGraph would keep going to the wizard.
        sessionController.removeMessageListener(ProfileData.class, callGraphWizard);
        sessionController.addMessageListener(ProfileData.class, this);

        // A cancelled wizard leaves the current graph as it is; otherwise the wizard's data and
        // page choices are loaded. The method returns true in both cases.
        if (!callGraphWizard.isCanceled()) {
            graphData = callGraphWizard.getProfileData();
            NodeData[] nodes = callGraphWizard.getNodePage().getSelectedNodes();
            OptionsPanel optionsPanel = callGraphWizard.getOptionsPage();
            loadGraphInBackground(nodes, optionsPanel.getAggregationLevel(), optionsPanel.getThreadObject(), optionsPanel.getThreadStatus(),
                    optionsPanel.getSelectedNodes(), optionsPanel.getRemovalState());
        }

        return true;
    }

    public void calculateGraph(Long nodeId, Object threadObject, Set<Long> selectedThreadIds, ElementType selectedThreads,
            ThreadStatus threadState, List<InvocationNode> selectedNodes, RemovalState source)
    {
        // The wait card is shown and both actions are disabled before the request goes out. The
        // fields are assigned before requestMethodGraph because messageReceived reads them when
        // the reply arrives.
        showWaitState();
        getCpuView().onGraphRequested();
        CallGraphRequest request = new CallGraphRequest(selectedThreadIds, selectedThreads, threadState, selectedNodes);
        // source must not be null: its filter is copied into the request.
        request.setFilter(source.getFilter());
        this.selectedNodeId = nodeId;
        this.threadObject = threadObject;
        this.threadState = threadState;
        this.selectedThreads = selectedThreads;
        this.selectedNodes = selectedNodes;
        this.nodeSource = source;
        getFrontend().getSessionController().requestMethodGraph(request);
    }

    private void showWaitState() {
        showCard(waitKey);
        graphAction.setEnabled(false);
        refreshAction.setEnabled(false);
    }

    public void showAddNodesDialog() {
        // Created on first use. Its provider reads the graph panel's current thread status each
        // time it is asked, not a copy taken when the dialog is built.
        if (addNodesDialog == null) {
            addNodesDialog = new MethodSelectionPanel(getFrontend(), "Add Nodes To Graph", new NodeSelectionTable.SessionProvider() {
                @Override
                public ThreadStatus getSession() {
                    return graphPanel.getInfoPanel().getThreadStatus();
                }
            });
        }

        // The dialog receives the current graph data and the names already in the panel; only a
        // confirmed selection is added.
        addNodesDialog.setGraph(graphData, graphPanel.getNodeNames());
        addNodesDialog.display(true);

        if (!addNodesDialog.isCanceled()) {
            addNodeNames(addNodesDialog.getSelectedNodes());
        }
    }

    @Override
    protected EmptyStateComponent createEmptyComponent() {
        return new ActionPrompt<FrontendWindow>(this, graphAction, "No graph has been calculated. Press", "to prepare a new call graph");
    }

    @Override
    protected void createActions() {
        // Both graph actions are created after the base actions; every later enable or disable
        // call depends on this having run.
        super.createActions();
        graphAction = new GenerateGraphAction(this);
        refreshAction = new AddNodesAction(this);
    }

    @Override
    protected void addMenuItems(MenuBuilder builder) {
        super.addMenuItems(builder);

        // The CPU view's record action is shared by the menu, the toolbar and the record notice
        // card.
        builder.add(getCpuView().getRecordAction(), MenuBuilder.TOOLBAR);
        builder.addSeparator(MenuBuilder.TOOLBAR);
        builder.add(graphAction, MenuBuilder.GROUP);
        builder.add(refreshAction, MenuBuilder.GROUP);
        builder.addSeparator(MenuBuilder.GROUP);
    }

    @Override
    protected void addToolbarItems(MenuBuilder toolbar) {
        super.addToolbarItems(toolbar);

        toolbar.addButton(getCpuView().getRecordAction(), MenuBuilder.LEADING);
        toolbar.addSeparator(MenuBuilder.LEADING);
        toolbar.addButton(graphAction, MenuBuilder.TRAILING);
        toolbar.addButton(refreshAction, MenuBuilder.TRAILING);
    }

    @Override
    public void setViewEnabled(boolean cond) {
        super.setViewEnabled(cond);
        // The graph action stays disabled while no session is connected, even when the view itself
        // is enabled.
        graphAction.setEnabled(cond && getFrontend().getSessionController().isConnected());
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only a change of record to true shows the enabled state card here; a change to false and
        // every other property go to the base class.
        if (event.getPropertyName().equals("record") && (Boolean) event.getNewValue()) {
            setStateCard("enabled");
        }
        else {
            super.propertyChange(event);
        }
    }

    @Override
    protected void createPanels() {
        super.createPanels();
        // The notice card uses the CPU view's record action as its button.
        recordNoticePanel = new ActionPrompt<FrontendWindow>(this, getCpuView().getRecordAction(), "Press", "to record CPU data");
        waitPanel = new ProgressPanel<FrontendWindow>(this, "Preparing call graph ...");
        graphPanel = new CallGraphPanel(this);
    }

    @Override
    protected void addCards() {
        super.addCards();
        addCard((JComponent) recordNoticePanel, recordNoticeKey);
        addCard(waitPanel, waitKey);
        addCard(graphPanel, graphKey);
        initCards();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Registers for ProfileData replies, which showWizard redirects for a while, and for the
        // record action's property changes, which propertyChange handles.
        getFrontend().getSessionController().addMessageListener(ProfileData.class, this);
        getCpuView().getRecordAction().addPropertyChangeListener(this);
    }

    private void loadGraphInBackground(final NodeData[] nodes, final ElementType elementType, final Object threadObject,
            final ThreadStatus threadState, final List<InvocationNode> selectedNodes, final RemovalState removal)
    {
        // The wait card is shown on the calling thread, and setGraphData and updateSettings(false)
        // run on a new thread without a layout pass. The final step runs on the event thread: it
        // adds the node names, enables both actions and shows the graph card, so the card appears
        // only after setGraphData has finished.
        showWaitState();
        new Thread() {
            @Override
            public void run() {
                graphPanel.setGraphData(graphData, elementType, threadObject, threadState, selectedNodes, removal);
                updateSettings(false);
                FrontendUi.runOnEventThread(new Runnable() {
                    @Override
                    public void run() {
                        addNodeNames(nodes);
                        refreshAction.setEnabled(true);
                        graphAction.setEnabled(true);
                        showCard(graphKey);
                    }
                });
            }
        }.start();
    }

    private void addNodeNames(NodeData[] nodes) {
        // Collects the node names into a raw list; an empty array gives an empty list.
        List list = new ArrayList();
        for (NodeData node : nodes) {
            list.add(node.getName());
        }
        graphPanel.addNodes(list);
    }

    final void updateSettings(boolean doLayout) {
        // Reads five display options from the session settings; a disabled threshold counts as 0.
        // Example: a threshold enabled at 1.5 while the panel holds 0 makes needUpdate true, so
        // all five options are written and, with doLayout, the layout is recomputed. When all five
        // already match, the panel is not touched.
        CallGraphViewSettings settings = getSettings();
        boolean showAll = settings.getScope() == Scope.ALL;
        boolean isCumulated = settings.getAggregation() == Aggregation.CUMULATED;
        float threshold = settings.isThresholdEnabled() ? settings.getThreshold() : 0;
        boolean hideCalls = settings.isHideCalls();
        boolean averageTimes = settings.isShowAverageTimes();
        boolean needUpdate = showAll != graphPanel.isShowAll() || isCumulated != graphPanel.isCumulated()
                || threshold != graphPanel.getThreshold() || hideCalls != graphPanel.isHideCalls()
                || averageTimes != graphPanel.isAverageTimes();
        if (needUpdate) {
            graphPanel.setShowAll(showAll);
            graphPanel.setCumulated(isCumulated);
            graphPanel.setThreshold(threshold);
            graphPanel.setHideCalls(hideCalls);
            graphPanel.setAverageTimes(averageTimes);
            if (doLayout) {
                graphPanel.updateLayout(true);
            }
        }
    }

    private CallGraphViewSettings getSettings() {
        return getFrontend().getSessionConfig().getCallGraphSettings();
    }

    public void refreshViews() {
        // The view's own settings view is set first, then the graph panel's view settings.
        setSettingsView(getSettingsView());
        setSettingsView(graphPanel.getViewSettings());
    }

    @Override
    public boolean acceptsState(SnapshotLoader.RecordedState recordedState) {
        // Only recorded states that contain CPU data are accepted.
        return recordedState.hasCpuData();
    }

    /** The trace event handler's name for {@link #acceptsState}. */
    @Override
    public boolean accepts(SnapshotLoader.RecordedState recordedState) {
        return acceptsState(recordedState);
    }

    @Override
    public FilterSectionPanel getParentView() {
        return getCpuView();
    }
}
