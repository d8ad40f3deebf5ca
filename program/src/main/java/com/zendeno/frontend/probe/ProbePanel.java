/*
 * Hosts one probe's result views in a card layout and relays session, recording and data events to
 * them. Construction only stores the descriptor and owner. initialize builds one view per view
 * action of the descriptor, lays out toolbar, header and cards, and replays a recording start or
 * data that arrived earlier. Callers switch views by card name, by action class or by filter
 * title; each switch updates activeView and activeName, which the tool bar and focus logic read.
 * Views are cast to ProbeView when events are forwarded, so each created view must implement it.
 */
package com.zendeno.frontend.probe;

import com.welneria.framework.gui.HintPanel;
import com.welneria.framework.gui.SwingStyles;
import com.zendeno.agent.probe.structures.TrackingInfo;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.model.TrackedObject;
import com.zendeno.core.snapshot.TraceStatusMessage;
import com.zendeno.core.snapshot.ProbeData;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.detail.base.panels.AbstractDetailPanel;
import com.zendeno.frontend.j.CliOptions;
import com.zendeno.frontend.j.AbstractProfilerView;
import com.zendeno.frontend.calltree2.CallTreeHost;
import com.zendeno.frontend.calltree.actions.ResetRootAction;
import com.zendeno.frontend.j.g.actions.AbstractViewAction;
import com.zendeno.frontend.j.g.actions.CallTreeAction;
import com.zendeno.frontend.j.g.actions.ControlObjectAction;
import com.zendeno.frontend.j.g.actions.EventAction;
import com.zendeno.frontend.j.g.actions.HotSpotAction;
import com.zendeno.frontend.j.g.actions.TrackerAction;
import com.zendeno.frontend.views.probes.calltree.ProbeCallTreeView;
import com.zendeno.frontend.views.probes.control.ControlObjectsView;
import com.zendeno.frontend.views.probes.events.EventsView;
import com.zendeno.frontend.probes.hotspots.HotSpotsView;
import com.zendeno.frontend.probetracker.ProbeTrackerView;

import java.awt.CardLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ProbePanel extends AbstractDetailPanel<FrontendWindow>
{
    /**
     * Card container with one card per view; it and cardLayout stay null until createViews runs,
     * so selecting or switching views needs initialize first.
     */
    private JPanel panel;
    private CardLayout cardLayout;
    private ProbeConfig descriptor;
    private ProbeContainer owner;
    private ProbeToolbar toolbar;
    /**
     * Views in the order of the descriptor's view actions; every forwarding loop walks this list,
     * so with no actions those loops do nothing.
     */
    private List<FilterSection<FrontendWindow>> views = new ArrayList<FilterSection<FrontendWindow>>();
    /**
     * Same views keyed by the action's view name, which is also the card name in panel.
     */
    private Map<String, FilterSection<FrontendWindow>> viewsByName = new HashMap<String, FilterSection<FrontendWindow>>();
    private FilterSection<FrontendWindow> activeView;
    /**
     * Last name passed to selectView, kept even when no view has that name.
     */
    private String activeName;
    /**
     * Set by the first loadData call whether its data was empty or not, and never cleared.
     */
    private boolean dataLoaded = false;
    private ProbeHeader headerPanel;
    /**
     * Guards initialize so the views are built only once; starting or stopping recording before
     * that only touches pendingRecording.
     */
    private boolean initialized;
    /**
     * Whether recording should be replayed to the views at initialize; the last startRecording or
     * stopRecording before then decides.
     */
    private boolean pendingRecording;
    private ResetRootAction refreshTask;

    public ProbePanel(ProbeConfig descriptor, ProbeContainer owner) {
        super(owner);
        this.descriptor = descriptor;
        this.owner = owner;

        // The reset task re-runs onShown on the call-tree and hot-spot views that are currently
        // showing; callers reach it through getRefreshTask.
        refreshTask = new ResetRootAction() {
            @Override
            protected void onReset() {
                notifyRefresh();
            }
        };
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize() {
        if (!initialized) {
            try {
                // Order matters: layoutComponents adds the toolbar, header and card panel that
                // createViews builds.
                createViews();
                layoutComponents();
                refreshViews();

                // E.g. startRecording then stopRecording before initialize leaves the flag false,
                // and no start is replayed here.
                if (pendingRecording) {
                    for (FilterSection<FrontendWindow> view : views) {
                        view.recordingStarted();
                    }
                }

                // Load available data
                ProbeData data = owner.getProbeData();
                // Only data the owner already holds is loaded here; later data comes through
                // onDataReceived or loadData.
                if (data != null) {
                    loadData(data);
                }
            }
            finally {
                // Set in finally, so if a step throws, the panel still counts as initialized and
                // initialize will not try again.
                initialized = true;
            }
        }
    }

    public ProbeContainer getOwner() {
        return owner;
    }

    public ProbeToolbar getToolbar() {
        return toolbar;
    }

    /** The tool bar of the views' actions (getToolbar), as the probe analyses name it. */
    public ProbeToolbar getAnalyzeMenu() {
        return getToolbar();
    }

    public TraceStatusMessage.State getSessionState() {
        return owner.getSessionStatus();
    }

    public boolean isActive() {
        TraceStatusMessage.State state = getSessionState();
        // A missing session state counts as not active.
        return (state != null && state.isActive());
    }

    public ResetRootAction getRefreshTask() {
        return refreshTask;
    }

    public ProbeConfig getDescriptor() {
        return descriptor;
    }

    public List<FilterSection<FrontendWindow>> getViews() {
        return views;
    }

    public CliOptions getSettings() {
        return owner.getOptions();
    }

    public void showView(String name) {
        selectView(name, true);
    }

    /**
     * With show false, only the card, activeName and activeView change; with true, the new view
     * also gets beforeShow and onShown, and the owner gets viewChanged.
     */
    public void selectView(String name, boolean show) {
        activeName = name;
        // CardLayout ignores a name without a card; then activeView becomes null and no callbacks
        // run.
        cardLayout.show(panel, name);
        activeView = viewsByName.get(name);
        if (show) {
            if (activeView != null) {
                activeView.beforeShow();
                ((ProbeView) activeView).onShown();

                owner.viewChanged();
            }
        }
    }

    public void refreshViews() {
        for (FilterSection<FrontendWindow> view : views) {
            view.refresh();
        }
    }

    public void startRecording() {
        if (!initialized) {
            // Before initialize there are no views, so only the request is stored for initialize
            // to replay.
            pendingRecording = true;
            return;
        }

        for (FilterSection<FrontendWindow> view : views) {
            view.recordingStarted();
        }
    }

    public void stopRecording() {
        if (!initialized) {
            // Cancels a start stored earlier, so initialize will not replay it.
            pendingRecording = false;
            return;
        }

        for (FilterSection<FrontendWindow> view : views) {
            view.recordingStopped();
        }
    }

    /**
     * dataLoaded stays set after clearing, so a later loadData call does nothing.
     */
    public void resetViews() {
        for (FilterSection<FrontendWindow> view : views) {
            view.clear();
        }
    }

    public void updateViews() {
        for (FilterSection<FrontendWindow> view : views) {
            view.updateContents();
        }
    }

    /**
     * Re-runs onShown only, without the beforeShow and viewChanged calls that selectView makes.
     */
    public void refreshActiveView() {
        if (activeView != null) {
            ((ProbeView) activeView).onShown();
        }
    }

    /** The tool bar shows the button of the view shown as selected. */
    public void updateActions() {
        // If no action carries activeName, the tool bar keeps its previous selection.
        for (AbstractViewAction action : descriptor.getViewActions()) {
            if (action.getViewName().equals(activeName)) {
                toolbar.selectAction(action);
            }
        }
    }

    public FilterSection<FrontendWindow> getActiveView() {
        return activeView;
    }

    public String getActiveName() {
        return activeName;
    }

    @Override
    public void onActivated() {
        // Views are built lazily, only once the panel is on screen; an activation while hidden
        // does nothing at all.
        if (!isShowing()) {
            return;
        }
        initialize();
        // Runs on every activation, not only the first, so the active view is refreshed each time
        // the panel comes back.
        if (activeView != null) {
            activeView.beforeShow();
            ((ProbeView) activeView).onShown();
        }
        owner.viewChanged();
        super.onActivated();
    }

    @Override
    protected void initializeContents() {
        // Nothing to do here, the views are created in initialize()
    }

    public void createViews()
    {
        // Create view panel
        panel = new JPanel(cardLayout = new CardLayout());

        // Create toolbar
        toolbar = new ProbeToolbar(this);

        // Create header panel
        headerPanel = new ProbeHeader(this);

        // Create views
        List<AbstractViewAction> actions = getDescriptor().getViewActions();
        for (AbstractViewAction action : actions)
        {
            // Each action builds its own view. With two actions of the same name, views holds
            // both, but the map and the cards keep the later one.
            FilterSection<FrontendWindow> view = action.createView(this);
            views.add(view);
            String name = action.getViewName();
            viewsByName.put(name, view);
            panel.add(view, name);
        }

        // Select initial view
        if (actions.size() > 0) {
            AbstractViewAction action = actions.get(0);
            toolbar.selectAction(action);
            selectView(action.getViewName(), false);
        }
    }

    private void layoutComponents()
    {
        // Set style
        setBackground(Color.WHITE);

        // Create layout
        setLayout(new MigLayout("insets 0, wrap", "[grow]unrel[]", "[]5[]unrel[grow]"));

        // Position components
        add(toolbar);
        add(headerPanel);
        add(SwingStyles.createPlainSeparator(), "spanx, growx");
        add(panel, "grow, spanx");

        // Show hint text if available
        String s = (getDescriptor().getHint(getOwner().getVmInfo(), getOwner().getSessionInfo()));
        if (s != null) {
            // Docked north above all other rows; hidemode 3 frees its space while the hint is
            // hidden.
            add(new HintPanel(s), "dock north, hidemode 3");
        }
    }

    public void applyRecordingState(boolean recording)
    {
        // Every view, not only the visible one, gets the new recording flag and is redrawn through
        // onShown.
        for (FilterSection<FrontendWindow> view : views) {
            ProbeView probeView = (ProbeView) view;
            probeView.setRecording(recording);
            probeView.onShown();
        }
    }

    /**
     * The same data object goes to every view, shown or not.
     */
    public void onDataReceived(ProbeData data) {
        for (FilterSection<FrontendWindow> view : views) {
            ((ProbeView) view).onData(data);
        }
    }

    public void loadData(ProbeData data) {
        // Only the first call counts: e.g. an empty first snapshot sets dataLoaded, and a later
        // full snapshot is ignored here.
        if (!dataLoaded) {
            if (!data.isEmpty()) {
                for (FilterSection<FrontendWindow> view : views) {
                    ((ProbeView) view).onProfileLoaded(data);
                }
            }
            dataLoaded = true;
        }
    }

    public void onTrackingInfo(TrackingInfo info) {
        // Switch to tracker view
        ProbeTrackerView view = (ProbeTrackerView) switchToView(TrackerAction.class);

        // Update tracking list
        if (view != null) {
            view.addTracking(info);
        }
    }

    public void selectItem(Long id) {
        ((EventsView) switchToView(EventAction.class)).selectEvent(id);
    }

    public void selectTrackedItem(Long id) {
        ControlObjectsView view = (ControlObjectsView) switchToView(ControlObjectAction.class);
        if (view != null) {
            view.selectObject(id);
        }
    }

    public TrackedObject findTrackedItem(Long id) {
        // Unlike selectTrackedItem, this never changes the shown view; the result is null when
        // there is no control-object view.
        ControlObjectsView view = (ControlObjectsView) findView(ControlObjectAction.class);
        if (view != null) {
            return view.findObject(id);
        }
        return null;
    }

    public List<TrackedObject> getTrackedItems() {
        ControlObjectsView view = (ControlObjectsView) findView(ControlObjectAction.class);
        if (view != null) {
            return view.getObjects();
        }
        // Returns null, not an empty list, when there is no control-object view.
        return null;
    }

    /**
     * Needs initialize to have run, since showView uses the card layout that createViews builds.
     */
    public FilterSection<FrontendWindow> switchToView(Class<? extends AbstractViewAction> viewClass)
    {
        // Get view action
        AbstractViewAction action = requireView(viewClass);
        String name = action.getViewName();

        // Save state of current view
        if (activeView != null) {
            activeView.saveState();
        }

        // Update panel
        showView(name);
        // Keeps the tool bar selection in step with a view switch made from code.
        toolbar.selectAction(action);
        return viewsByName.get(name);
    }

    public FilterSection<FrontendWindow> findView(Class<? extends AbstractViewAction> viewClass)
    {
        AbstractViewAction action = findViewOfClass(viewClass);
        if (action != null) {
            String name = action.getViewName();
            return viewsByName.get(name);
        }
        return null;
    }

    private AbstractViewAction requireView(Class<? extends AbstractViewAction> viewClass)
    {
        AbstractViewAction action = findViewOfClass(viewClass);
        if (action != null) {
            return action;
        }
        else {
            throw new RuntimeException(viewClass.getName());
        }
    }

    private AbstractViewAction findViewOfClass(Class<? extends AbstractViewAction> viewClass)
    {
        for (AbstractViewAction action : descriptor.getViewActions()) {
            // Exact class match, so a subclass of the requested action class does not match; the
            // first match in descriptor order wins.
            if (action.getClass() == viewClass) {
                return action;
            }
        }
        return null;
    }

    public boolean selectViewByName(String name)
    {
        // Compares the filter provider's title, not the card name; HashMap order is unspecified,
        // so with two equal titles either view may be chosen.
        for (Map.Entry<String, FilterSection<FrontendWindow>> entry : viewsByName.entrySet()) {
            FilterProvider provider = FilterProvider.forSection(entry.getValue());
            if (name.equals(provider.getTitle())) {
                showView(entry.getKey());
                // The provider is selected only after its card has been shown.
                provider.select();
                return true;
            }
        }
        return false;
    }

    
    public void applySessionState(TraceStatusMessage.State state, boolean mustClearData) {
        for (FilterSection<FrontendWindow> view : views) {
            ((ProbeView) view).applyState(state, mustClearData);
        }
    }

    @Override
    public JComponent getDefaultFocusComponent() {
        // null when no view is active, e.g. when the descriptor has no view actions.
        return (activeView != null) ? activeView.getFocusComponent() : null;
    }

    public List<InvocationNode> getItems()
    {
        ProbeCallTreeView view = (ProbeCallTreeView) findView(CallTreeAction.class);
        if (view != null) {
            // The root path of the call-tree view, or null when the descriptor has no call-tree
            // action.
            return view.getRootPath();
        }
        return null;
    }

    public CallTreeHost getProbeModel()
    {
        ProbeCallTreeView view = (ProbeCallTreeView) findView(CallTreeAction.class);
        if (view != null) {
            // The call-tree view itself serves as the CallTreeHost.
            return view;
        }
        return null;
    }

    private void notifyRefresh()
    {
        // Collects the scheduled updates so they run together in a single AbstractProfilerView.runAll
        // call.
        LinkedList views = new LinkedList();

        // Probe trace view
        final ProbeCallTreeView callTree = (ProbeCallTreeView) findView(CallTreeAction.class);
        // Only views on screen are scheduled; hidden ones are skipped.
        if (callTree != null && callTree.isShowing()) {
            AbstractProfilerView.scheduleAction(callTree, views, new Runnable() {
                @Override
                public void run() {
                    callTree.onShown();
                }
            });
        }

        // Probe hot spots view
        final HotSpotsView hotSpots = (HotSpotsView) findView(HotSpotAction.class);
        if (hotSpots != null && hotSpots.isShowing()) {
            AbstractProfilerView.scheduleAction(hotSpots, views, new Runnable() {
                @Override
                public void run() {
                    hotSpots.onShown();
                }
            });
        }

        // Runs whatever was scheduled, which may be nothing.
        AbstractProfilerView.runAll(views);
    }

    public void resetState() {
        // Reset trace view
        ProbeCallTreeView callTree = (ProbeCallTreeView) findView(CallTreeAction.class);
        if (callTree != null) {
            callTree.reset();
        }
        
        // Reset hot spots view
        HotSpotsView hotSpots = (HotSpotsView) findView(HotSpotAction.class);
        if (hotSpots != null) {
            hotSpots.reset();
        }
    }
}
