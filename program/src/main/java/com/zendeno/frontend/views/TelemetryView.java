/*
 * Manages the telemetry section of the sidebar, which holds two groups of zoomable views. The
 * first group is the built-in views, one per ComparisonKind, some of them shown only while a
 * profiler feature is available. The second group is the custom views built from the session
 * config's view definitions and grouped by category. rebuildTree brings the custom group back in
 * line with the config: it reuses or creates views, hangs them under the telemetry node, toggles
 * the placeholder panel and restores the selection. writeState and readState move both groups
 * through ViewState. initializeViews must run before onActivate, onOpen or rebuildTree, because
 * they use overviewPanel and emptyPanel.
 */
package com.zendeno.frontend.views;

import com.welneria.framework.gui.viewselector.ItemNode;
import com.welneria.framework.gui.viewselector.ViewItem;
import com.welneria.framework.gui.viewselector.ViewSelector;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.zendeno.core.session.ProfilerSession;
import com.zendeno.core.comm.messages.RefreshMessage;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.model.ProfilerFeature;
import com.zendeno.core.viewstate.ViewState;
import com.zendeno.core.viewstate.telemetry.ComparisonKind;
import com.zendeno.core.viewstate.telemetry.ExtendedTelemetryQuery;
import com.zendeno.core.viewstate.telemetry.TelemetryQuery;
import com.zendeno.core.viewstate.telemetry.ViewStateEntry;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.ui.detail.ViewGate;
import com.zendeno.frontend.ui.detail.timeline.TimelinePanel;
import com.zendeno.frontend.ui.detail.timeline.ZoomableView;
import com.zendeno.frontend.views.common.widgets.TelemetryLegend;
import com.zendeno.frontend.views.telemetry.MetricView;
import com.zendeno.frontend.views.telemetry.StatisticsView;
import com.zendeno.frontend.telemetry.custom.CustomTelemetriesPanel;
import com.zendeno.frontend.telemetry.custom.CustomTelemetryTab;
import com.zendeno.frontend.views.telemetry.custom.CustomTelemetryView;
import com.zendeno.frontend.telemetry.actions.AddCustomTelemetryMenu;
import com.zendeno.frontend.telemetry.actions.ConfigureCustomTelemetriesAction;
import com.zendeno.frontend.views.telemetry.memory.GcActivityView;
import com.zendeno.frontend.views.telemetry.memory.HeapOverviewView;
import com.zendeno.session.telemetry.ViewDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class TelemetryView extends AbstractTracerView implements MessageListener, TelemetryFrame {

    public static final String TITLE = "Telemetries";

    private static final String VIEW_KEY = "zendeno.views.telemetry";

    private static final Icon smallIcon = FrontendUi.loadImage("telemetry_16.png");
    private static final Icon largeIcon = FrontendUi.loadImage("telemetry_32.png");
    /**
     * Built-in views keyed by their item's kind, in addView order, which activation and
     * getVisibleViews follow; adding a second view of the same kind replaces the first.
     */
    private Map<ComparisonKind, ZoomableView<FrontendWindow,?>> viewsByType;
    /**
     * Holds only gated views; a built-in view missing here is treated as always allowed.
     */
    private Map<ZoomableView<FrontendWindow,?>,ViewGate> gatesByView;
    /**
     * Custom views keyed by the category of their view definition; one category can hold several
     * views, and insertion order is kept.
     */
    private Multimap<String,ZoomableView<FrontendWindow,?>> viewsByKey;
    private com.zendeno.frontend.telemetry.view.TelemetryView overviewPanel;
    private CustomTelemetriesPanel emptyPanel;
    private TelemetryLegend legend;
    /**
     * Created in createComponents and enabled only outside snapshot mode; null before
     * createComponents runs.
     */
    private ConfigureCustomTelemetriesAction leftPanel;
    private AddCustomTelemetryMenu rightPanel;

    public TelemetryView(FrontendWindow window) {
        super(window, sharedModel);
        // Sized for one entry per ComparisonKind constant.
        viewsByType = new LinkedHashMap<>(ComparisonKind.values().length);
        gatesByView = new HashMap<>();
        viewsByKey = LinkedHashMultimap.create();
        setTitle(TITLE);
        // Registers for RefreshMessage so that the gates are re-evaluated whenever the session
        // sends a refresh.
        getWindow().getSessionController().addMessageListener(RefreshMessage.class, this);
    }

    public ConfigureCustomTelemetriesAction getLeftPanel() {
        return leftPanel;
    }

    public AddCustomTelemetryMenu getRightPanel() {
        return rightPanel;
    }

    @Override
    public Icon getIcon(boolean large) {
        return large ? largeIcon : smallIcon;
    }

    @Override
    public String getViewKey() {
        return VIEW_KEY;
    }

    @Override
    public void onMessage(ProfilerMessage message) {
        // The refresh is queued on the Swing event dispatch thread, so gate changes and any view
        // updates they cause run there, whichever thread delivers the message.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                refreshGates();
            }
        });
    }

    @Override
    public void writeState(ViewState state) {
        // Fills the state's own entry array in place; entries for kinds without a built-in view
        // keep whatever they held.
        ViewStateEntry[] entries = state.getEntries();
        for (ZoomableView view : viewsByType.values()) {
            ViewStateEntry entry = view.getStateEntry();
            // The slot is the kind's ordinal, the same index readState uses to look the view up
            // again.
            entries[entry.getKind().ordinal()] = entry;
        }
        // Custom views are saved as their query items, in multimap order, so that readState can
        // match them by key.
        List list = new ArrayList();
        for (ZoomableView view : viewsByKey.values()) {
            list.add(view.getItem());
        }
        state.setItems(list);
    }

    @Override
    public void readState(ViewState state, ProfilerSession connection) {
        ViewStateEntry[] extractedStates = state.getEntries();
        // Index i is read back as ComparisonKind.values()[i], the reverse of the ordinal slot used
        // in writeState.
        for (int i = 0 ; i < extractedStates.length ; i++) {
            ViewStateEntry extractedState = extractedStates[i];
            ZoomableView view = viewsByType.get(ComparisonKind.values()[i]);
            if (view != null) {
                ViewStateEntry entry = view.getStateEntry();
                // A reset state clears the live entry instead of copying the saved one, and
                // restoreState is skipped.
                if (state.isReset()) {
                    entry.reset();
                } else {
                    entry.copyFrom(extractedState);
                    view.restoreState();
                }
            }
        }
        // Must come before the items are applied: it creates the custom views for the current
        // config, so findViewByKey can find them; saved queries whose key matches no view are
        // dropped.
        rebuildTree();
        if (!state.isReset()) {
            List<TelemetryQuery> extractedItems = state.getItems();
            if (extractedItems != null) {
                for (TelemetryQuery query : extractedItems) {
                    ZoomableView view = findViewByKey(query.getKey());
                    if (view != null) {
                        view.getStateEntry().loadFrom(query);
                        view.restoreState();
                    }
                }
            }
        }
    }

    public Set<ZoomableView<FrontendWindow,?>> getVisibleViews() {
        // Gates are refreshed only while connected; otherwise their last activity is used.
        if (getWindow().getSessionController().isConnected()) {
            refreshGates();
        }
        Set<ZoomableView<FrontendWindow,?>> views = new LinkedHashSet();
        for (ZoomableView<FrontendWindow,?> view : viewsByType.values()) {
            ViewGate gate = gatesByView.get(view);
            if (view.getRule().appliesTo(this)) {
                // A built-in view is listed when its rule applies to this view and it is either
                // ungated or its gate is active.
                if (gate == null || gate.isActive()) {
                    views.add(view);
                }
            }
        }
        // Custom views are always listed, after all built-ins; the LinkedHashSet keeps this order.
        views.addAll(viewsByKey.values());
        return views;
    }

    /**
     * Updates the activity of the views
     * to account for external preconditions.
     */
    private void refreshGates() {
        for (ViewGate gate : gatesByView.values()) {
            gate.refresh();
        }
    }

    /**
     * Finds the custom telemetry view for the specified key.
     *
     * @param key the key
     * @return the view or <code>null</code> if the view could not be found
     */
    private ZoomableView<FrontendWindow,?> findViewByKey(String key) {
        // Linear search that returns the first view, in multimap order, whose item key equals the
        // given key.
        for (ZoomableView<FrontendWindow,?> view : viewsByKey.values()) {
            if (view.getItem().getKey().equals(key)) {
                return view;
            }
        }
        return null;
    }

    @Override
    public List<FilterSection<FrontendWindow>> getFilterSections(boolean bindings) {
        List<FilterSection<FrontendWindow>> sections = super.getFilterSections(bindings);
        // The legend is created in initializeViews, so it comes after the superclass sections and
        // is null before that.
        sections.add(legend);
        return sections;
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        leftPanel = new ConfigureCustomTelemetriesAction(this);
        rightPanel = new AddCustomTelemetryMenu(this);
    }

    @Override
    protected void initializeViews() {
        super.initializeViews();
        // Object statistics and recorded throughput share this new auto-refreshing model; the
        // other statistics views use sharedModel.
        ViewModel model = new ViewModel();
        model.setAutoRefresh(true);
        SessionController session = getWindow().getSessionController();
        overviewPanel = new com.zendeno.frontend.telemetry.view.TelemetryView(this);
        addView(new HeapOverviewView(this));
        addView(new StatisticsView(this, ComparisonKind.OBJECT_STATISTICS.forSession(session), model));
        addView(new MetricView(this, ComparisonKind.RECORDED_THROUGHPUT.forSession(session), model));
        // GC activity and CPU load are gated by their profiler features; the order of these calls
        // is the order of activation and visibility.
        addView(new GcActivityView(this), new FeatureGate(ProfilerFeature.GC_ACTIVITY));
        addView(new StatisticsView(this, ComparisonKind.CLASS_STATISTICS.forSession(session), sharedModel));
        addView(new StatisticsView(this, ComparisonKind.THREAD_STATISTICS.forSession(session), sharedModel));
        addView(new MetricView(this, ComparisonKind.CPU_LOAD.forSession(session), sharedModel), new FeatureGate(ProfilerFeature.CPU_USAGE));
        emptyPanel = new CustomTelemetriesPanel(this);
        legend = new TelemetryLegend(this);
    }

    private void addView(ZoomableView<FrontendWindow,?> view) {
        addView(view, null);
    }

    private void addView(ZoomableView<FrontendWindow,?> view, ViewGate gate) {
        viewsByType.put(view.getItem().getKind(), view);
        if (gate != null) {
            // The gate is attached before it is registered, so refreshGates only ever touches
            // gates that know their view.
            gate.attach(view);
            gatesByView.put(view, gate);
        }
    }

    @Override
    protected void onActivate() {
        super.onActivate();
        // The overview is activated first, then the built-ins in insertion order, then the
        // placeholder panel.
        activateView(overviewPanel);
        for (ZoomableView<FrontendWindow,?> view : viewsByType.values()) {
            activateView(view);
        }
        activateView(emptyPanel);
    }

    @Override
    public void onOpen() {
        super.onOpen();
        // Custom view state is cleared before the rebuild, so reused views start empty in the
        // newly opened session.
        resetViews();
        rebuildTree();
        overviewPanel.setRebuilding(true);
    }

    @Override
    public void updateEnabledState() {
        super.updateEnabledState();
        boolean snapshot = getWindow().getSessionController().isSnapshotMode();
        // The custom telemetry actions stay disabled in snapshot mode.
        leftPanel.setEnabled(!snapshot);
        rightPanel.setEnabled(!snapshot);
    }

    @Override
    public void disableActions() {
        super.disableActions();
        leftPanel.setEnabled(false);
        rightPanel.setEnabled(false);
    }

    private void resetViews() {
        for (ZoomableView<FrontendWindow,?> view : viewsByKey.values()) {
            view.resetState();
        }
    }

    public void rebuildTree() {
        // The selection is captured before the nodes are removed, because removing the custom
        // nodes would lose it.
        ViewItem selectedItem = findSelectedNode();
        removeViewNodes();
        attachViews(collectViewMap());
        updateEmptyPanel();
        if (selectedItem != null) {
            selectNode(selectedItem);
        }
        SessionController session = getWindow().getSessionController();
        // Fresh telemetry data is requested only for a live session that is not in snapshot mode.
        if (session.isConnected() && !session.isSnapshotMode()) {
            session.requestAllTelemetry();
        }
        overviewPanel.rebuild(true);
    }

    /**
     * Returns the selected view item if any of the telemetry views
     * is selected, otherwise the view item is <code>null</code>.
     *
     * @return the telemetry view item or <code>null</code>
     */
    private ViewItem findSelectedNode() {
        ViewSelector nodeTree = getNodeTree();
        ItemNode selectedNode = nodeTree.getSelectedNode();
        if (selectedNode != null) {
            ItemNode telemetryNode = nodeTree.findNodeByClass(TelemetryView.class);
            // Only direct children of the telemetry node count; a deeper selection or one
            // elsewhere gives null.
            boolean underTelemetry = selectedNode.getParentNode() == telemetryNode;
            return underTelemetry ? selectedNode.getItem() : null;
        } else {
            return null;
        }
    }

    private void selectNode(ViewItem item) {
        ViewSelector tree = getNodeTree();
        ItemNode telemetryNode = tree.findNodeByClass(TelemetryView.class);
        // Three fallbacks: the same item if it is still in the tree, else a node under the
        // telemetry node with the same title (a view recreated for the same definition), else that
        // node's last child.
        if (tree.containsItem(item)) {
            tree.selectItem(item);
        } else if (tree.hasNodeTitledUnder(item.getTitle(), telemetryNode)) {
            tree.selectNode(tree.findNodeUnder(item.getTitle(), telemetryNode));
        } else {
            tree.selectNode((ItemNode)telemetryNode.getLastChild());
        }
    }

    private void removeViewNodes() {
        ViewSelector nodeTree = getNodeTree();
        // Only custom nodes are removed; the built-in nodes stay in the tree.
        for (ZoomableView<FrontendWindow,?> view : viewsByKey.values()) {
            ItemNode itemNode = nodeTree.findNode((ViewItem)view);
            nodeTree.removeNode(itemNode);
        }
    }

    /**
     * Collects the custom views from the session config, reuses
     * the existing views if possible, creates new custom views for
     * the rest and disposes the existing views that were not reused.
     *
     * @return a map where the keys are the view definitions and the values the view components
     */
    private Map<ViewDefinition,ZoomableView<FrontendWindow,?>> collectViewMap() {
        List<ViewDefinition> definitions = getWindow().getSessionConfig().getViewDefinitions();
        Map<ViewDefinition,ZoomableView<FrontendWindow,?>> views = new LinkedHashMap<>();
        for (ViewDefinition info : definitions) {
            // Example: category "cpu" holds views A titled "Load" and B titled "Threads", and the
            // definitions are cpu/"Threads" then cpu/"New"; the first takes B by its name, the
            // second takes A as the first remaining view, and attachViews later renames A.
            ZoomableView<FrontendWindow,?> view = takeExistingView(info.getCategory(), info.getTitle());
            if (view != null) {
                views.put(info, view);
            } else {
                view = createView(info);
                views.put(info, view);
            }
        }
        // takeExistingView removed each reused view from the multimap, so only views that were not
        // reused are disposed here.
        for (ZoomableView<FrontendWindow,?> view : viewsByKey.values()) {
            view.dispose();
        }
        viewsByKey.clear();
        return views;
    }

    private ZoomableView<FrontendWindow,?> createView(ViewDefinition definition) {
        SessionController session = getWindow().getSessionController();
        List<String> items = definition.getItemNames();
        ZoomableView<FrontendWindow,?> view;
        // Both kinds of view are built from the definition's title, interval, limit and item
        // names; custom definitions get the extended query and a tab.
        if (definition.isCustom()) {
            ExtendedTelemetryQuery item =
                    new ExtendedTelemetryQuery(session,
                            definition.getTitle(), definition.getSettings().getInterval(), definition.getLimit(), items);
            view = new CustomTelemetryTab(this, item);
        } else {
            TelemetryQuery item = new TelemetryQuery(session,
                    definition.getTitle(), definition.getSettings().getInterval(), definition.getLimit(), items);
            view = new CustomTelemetryView(this, item);
        }
        return view;
    }

    /**
     * Retrieves an existing view of that category, first considering the specified name.
     * If a view with the same name is found, it is immediately removed from the map.
     * Only if no view with that name is registered with the given category, then
     * the first view of that category is retrieved for reuse and removed from the map.
     * If the category has no views, <code>null</code> is returned.
     *
     * @param category the category of the view
     * @param name the name of the view
     * @return the existing view or <code>null</code>
     */
    private ZoomableView<FrontendWindow,?> takeExistingView(String category, String name) {
        // Guava's get returns a live view of the category's values, so removing from it also
        // removes the view from viewsByKey.
        Collection<ZoomableView<FrontendWindow,?>> views = viewsByKey.get(category);
        if (views.isEmpty()) {
            return null;
        } else {
            for (ZoomableView<FrontendWindow,?> view : views) {
                if (view.getName().equals(name)) {
                    // The method returns right after the removal, so the loop never continues over
                    // the changed collection.
                    views.remove(view);
                    return view;
                }
            }
            // No view has a matching name, so the category's first view in insertion order is
            // taken for reuse.
            Iterator<ZoomableView<FrontendWindow,?>> iterator = views.iterator();
            ZoomableView<FrontendWindow,?> view = iterator.next();
            iterator.remove();
            return view;
        }
    }

    private void attachViews(Map<ViewDefinition,ZoomableView<FrontendWindow,?>> views) {
        ViewSelector nodeTree = getNodeTree();
        ItemNode telemetryNode = nodeTree.findNodeByClass(TelemetryView.class);
        for (Map.Entry<ViewDefinition,ZoomableView<FrontendWindow,?>> entry : views.entrySet()) {
            ZoomableView<FrontendWindow,?> view = entry.getValue();
            ViewDefinition info = entry.getKey();
            TelemetryQuery item = (TelemetryQuery)view.getItem();
            // A reused view may come from a different definition, so its title and item names are
            // overwritten before the refresh.
            item.setTitle(info.getTitle());
            item.setItemNames(info.getItemNames());
            view.refreshContent();
            ((TimelinePanel)view.getPanel()).refreshLayout();
            this.viewsByKey.put(info.getCategory(), view);
            // Reused views are already active, and only newly created ones are activated.
            if (!getActiveViews().contains(view)) {
                activateView(view);
            }
            nodeTree.addItemTo(view, telemetryNode);
        }
    }

    private void updateEmptyPanel() {
        boolean empty = getWindow().getSessionConfig().getViewDefinitions().isEmpty();
        // Returns early when the panel's active state already matches the config, so the node is
        // never added twice or removed when absent.
        if (getActiveViews().contains(emptyPanel) == empty) {
            return;
        }
        ViewSelector nodeTree = getNodeTree();
        ItemNode telemetryNode = nodeTree.findNodeByClass(TelemetryView.class);
        if (empty) {
            activateView(emptyPanel);
            nodeTree.addItemTo(emptyPanel, telemetryNode);
        } else {
            deactivateView(emptyPanel);
            nodeTree.removeNode(nodeTree.findNode((ViewItem)emptyPanel));
        }
    }

    private ViewSelector getNodeTree() {
        return getWindow().getMainPanel().getSidebar();
    }

    /**
     * A gate that is controlled by the availability of a profiler feature.
     */
    private static class FeatureGate extends ViewGate<FrontendWindow> {

        private ProfilerFeature feature;

        private FeatureGate(ProfilerFeature feature) {
            this.feature = feature;
        }

        @Override
        protected boolean isAllowed() {
            // The gate allows its view only while the session controller has a monitor filter for
            // the feature.
            return getOwner().getWindow().getSessionController().hasMonitorFilter(feature);
        }
    }
}
