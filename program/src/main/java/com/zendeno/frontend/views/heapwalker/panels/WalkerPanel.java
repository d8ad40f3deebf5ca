package com.zendeno.frontend.views.heapwalker.panels;

import com.zendeno.core.comm.event.ProgressNotification;
import com.zendeno.core.command.request.heap.ClassFilterRequest;
import com.zendeno.core.command.request.heap.DominatorSetRequest;
import com.zendeno.core.command.request.heap.IdSetRequest;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.ClassRef;
import com.zendeno.core.model.ClassStats;
import com.zendeno.core.model.ObjectFilter;
import com.zendeno.core.model.PackageGroup;
import com.zendeno.core.protocol.heap.GroupingOptions;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.util.collections.maps.LongMap;
import com.zendeno.core.command.response.ClassesResult;
import com.zendeno.core.heap.progress.ProgressUpdate;
import com.zendeno.core.protocol.results.ClassSummaryResult;
import com.zendeno.core.protocol.results.HeapSummaryResult;
import com.zendeno.core.protocol.results.InstanceListResult;
import com.zendeno.core.protocol.results.ObjectTreeResult;
import com.zendeno.core.protocol.results.ReferenceResult;
import com.zendeno.core.snapshot.ClassEvent;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.core.snapshot.PathBetweenResult;
import com.zendeno.frontend.heap.actions.AllocationsAction;
import com.zendeno.frontend.heap.actions.BiggestObjectsAction;
import com.zendeno.frontend.heap.actions.ChronoAction;
import com.zendeno.frontend.heap.actions.ClassesAction;
import com.zendeno.frontend.heap.actions.GraphAction;
import com.zendeno.frontend.heap.actions.InspectionsAction;
import com.zendeno.frontend.heap.actions.ObjectSetAction;
import com.zendeno.frontend.heap.actions.ReferencesAction;
import com.zendeno.frontend.heap.panels.HeapGroupsPanel;
import com.zendeno.frontend.heap.walker.callbacks.SetRequestCallback;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.SetViewModel;
import com.zendeno.frontend.heapwalker.graph.ReferenceGraphPanel;
import com.zendeno.frontend.heapwalker.inspection.model.Inspections;
import com.zendeno.frontend.heapwalker.references.ReferencesView;
import com.zendeno.frontend.heapwalker.StepsPanel;
import com.zendeno.frontend.heapwalker.views.AllocationsView;
import com.zendeno.frontend.heapwalker.views.HeapWalkerPresenter;
import com.zendeno.frontend.heapwalker.views.PanelState;
import com.zendeno.frontend.objectset.HeapWalkerHost;
import com.zendeno.frontend.objectset.ObjectSetPanel;
import com.zendeno.frontend.views.heapwalker.control.HeapWalkerControl;
import com.zendeno.frontend.views.heapwalker.sets.ClassesView;
import com.zendeno.frontend.views.heapwalker.state.ViewState;
import com.zendeno.frontend.views.events.filters.FilterChoice;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.SessionEvent;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The heap walker's card of an object set: the selection steps that led to the set at the top, the
 * groups of an inspection below them while the set is grouped, and the views of the set, one shown
 * at a time under the name of the action that opens it ("classes", "allocations", "biggestObjects",
 * "references", "graph", "chrono", "inspections"; the classes, allocations, biggest objects, references
 * and graph views are made here), or the notice card that an action shows instead of its view. It is
 * the host of the set's views, the panel that the view actions open views on and the panel that the
 * heap walker's history drives.
 */
public class WalkerPanel extends JPanel implements HeapWalkerControl, HeapWalkerHost {

    private final HeapWalkerView heapWalker;
    private final StepsPanel stepsPanel;
    private final JScrollPane stepsScrollPane;
    private final HeapGroupsPanel groupsPanel;
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);
    private final Map<String, ObjectSetPanel> views = new LinkedHashMap<>();
    private final Map<String, ObjectSetAction> actions = new LinkedHashMap<>();
    private final Set<String> notices = new HashSet<>();
    private final AllocationsView allocationsView;
    private final ReferencesView referencesView;
    private final ReferenceGraphPanel graphView;
    private String currentViewName;
    private ObjectFilter activeFilter;
    private final Inspections inspections = new Inspections(this);

    public WalkerPanel(HeapWalkerView heapWalker) {
        super(new BorderLayout());
        this.heapWalker = heapWalker;
        stepsPanel = new StepsPanel(heapWalker);
        groupsPanel = new HeapGroupsPanel(heapWalker);
        groupsPanel.setVisible(false);

        addAction(new ClassesAction(this));
        addAction(new AllocationsAction(this));
        addAction(new BiggestObjectsAction(this));
        addAction(new ReferencesAction(this));
        addAction(new GraphAction(this));
        addAction(new ChronoAction(this));
        addAction(new InspectionsAction(this));
        // Must come after the actions are added, since the default action is looked up by name
        // among them; its name is also the key of the view and card shown first.
        currentViewName = getDefaultAction().getName();

        // View names must equal their actions' names: currentViewName, getDefaultSelectAction and
        // the card layout use one key for both. The chrono and inspections actions have no view
        // here, so getObjectSetPanel is null for them.
        addView("classes", new ClassesView(this));
        allocationsView = new AllocationsView(this);
        addView("allocations", allocationsView);
        addView("biggestObjects", new HeapWalkerPresenter(this));
        referencesView = new ReferencesView(this);
        addView("references", referencesView);
        graphView = new ReferenceGraphPanel(this);
        addView("graph", graphView);
        // Notice keys are card names in the same layout as the views, each starting with its
        // view's name; showCurrentView shows one only because it is in notices.
        addNotice("allocationsexternalSnapshotNotice", "The allocations view shows where the objects were allocated, which "
                + "only a profiled JVM records: a heap dump file (HPROF, PHD) does not hold it.");
        addNotice("biggestObjectsretainedSizeNotice", "The biggest objects view needs the retained sizes of the objects, "
                + "which have not been calculated for this heap dump.");
        addNotice("referencesselectionNotice", "The references view shows the references of selected objects: select "
                + "objects first, for example the instances of a class in the classes view.");

        JPanel north = new JPanel(new BorderLayout());
        // The steps panel leaves its viewport's size to the scroll pane: two steps high.
        stepsScrollPane = new JScrollPane(stepsPanel);
        // Width 0: the north slot of BorderLayout stretches the pane across anyway, and the steps
        // do not widen the panel's preferred width.
        stepsScrollPane.setPreferredSize(new Dimension(0, 110));
        north.add(stepsScrollPane, BorderLayout.NORTH);
        north.add(groupsPanel, BorderLayout.CENTER);
        add(north, BorderLayout.NORTH);
        add(cardPanel, BorderLayout.CENTER);
    }

    private void addAction(ObjectSetAction action) {
        actions.put(action.getName(), action);
    }

    /** A card that an action shows under its notice key when its view cannot show the set. */
    private void addNotice(String key, String text) {
        notices.add(key);
        // The <html> prefix makes the label lay its text out as HTML, so a long notice wraps to
        // the card's width instead of running on in one line.
        cardPanel.add(new JLabel("<html>" + text, SwingConstants.CENTER), key);
    }

    private void addView(String name, ObjectSetPanel view) {
        views.put(name, view);
        cardPanel.add(view, name);
    }

    @Override
    public HeapWalkerView getHeapWalker() {
        return heapWalker;
    }

    @Override
    public HeapWalkerView getView() {
        return heapWalker;
    }

    /** The heap walker, as the views ask for what it holds (the current set and its steps). */
    public HeapWalkerView getContext() {
        return heapWalker;
    }

    /** The heap walker, as the reference views ask for it. */
    public HeapWalkerView getHeapWalkerView() {
        return heapWalker;
    }

    /** The heap walker the view actions ask about the session. */
    public HeapWalkerView getWalkerView() {
        return heapWalker;
    }

    @Override
    public StepsPanel getStepsPanel() {
        return stepsPanel;
    }

    /** The steps panel (getStepsPanel), as the selection steps update it after moving in the history. */
    public StepsPanel getNavigationBar() {
        return stepsPanel;
    }

    @Override
    public StepsPanel getSelectionSteps() {
        return stepsPanel;
    }

    /** The heap walker counts and adds the selection steps here. */
    public StepsPanel getHistoryPanel() {
        return stepsPanel;
    }

    @Override
    public String getCurrentViewName() {
        return currentViewName;
    }

    /** The view shown now, null while the shown name has no view. */
    public ObjectSetPanel getObjectSetPanel() {
        // Null for a notice key and for the chrono and inspections actions, which have no view
        // here.
        return views.get(currentViewName);
    }

    public AllocationsView getAllocationsView() {
        return allocationsView;
    }

    /** The view whose kind of allocation view a new set is shown with. */
    public AllocationsView getDisplayedView() {
        return allocationsView;
    }

    /** The reference graph of the set's objects. */
    public ReferenceGraphPanel getGraphView() {
        return graphView;
    }

    /** The references view: its direction, for a new set and the reference actions. */
    public ReferencesView getReferencesView() {
        return referencesView;
    }

    /** The view that shows one object chosen from outside (with its references). */
    public ReferencesView getObjectView() {
        return referencesView;
    }

    /** What the shown view shows now: the view keeps it into a state of its kind. */
    @Override
    public ViewState getViewState() {
        ViewState state = new ViewState();
        ObjectSetPanel view = getObjectSetPanel();
        // Taking the state also hands it to the view's onSelectionCleared, so every caller does
        // that too, including showView's history record and getSelectionState.
        PanelState panelState = view != null ? view.getObjectSelection() : null;
        if (panelState != null) {
            view.onSelectionCleared(panelState);
            state.setPanelState(currentViewName, panelState);
        }
        return state;
    }

    /**
     * Shows the named view. A change recorded in the history (a new set shown in a view) can be
     * undone by the back action; a history edit that replays a change does not record it again.
     */
    @Override
    public void showView(String viewName, boolean activate, boolean record, ViewState state) {
        if (record) {
            // Recorded before currentViewName changes, so the history keeps the view being left
            // and the state it shows, not the one being opened.
            heapWalker.getSelectionActions().getHistory().recordScreenChange(currentViewName, getViewState(), viewName);
        }
        ObjectSetPanel previous = getObjectSetPanel();
        // Showing the same name again does not hide the view first.
        if (previous != null && !viewName.equals(currentViewName)) {
            previous.viewHidden();
        }
        // Set before showCurrentView, which reads it.
        currentViewName = viewName;
        showCurrentView();
        ObjectSetPanel view = getObjectSetPanel();
        // A state the history kept of this view shows again what the view showed then.
        PanelState panelState = state != null ? state.getPanelState(viewName) : null;
        if (view != null && panelState != null) {
            view.onSelectionChanged(panelState);
        }
        if (view != null && activate) {
            view.activate();
        } else if (view != null && record) {
            // A view that opens a new set is activated for it once the heap walker has handed the set on
            // (its lock is held meanwhile, which the view's own requests wait for).
            SwingUtilities.invokeLater(view::activate);
        }
    }

    public void showCurrentView() {
        ObjectSetPanel view = getObjectSetPanel();
        // A name with neither a view nor a notice card leaves the previous card on screen.
        if (view != null || notices.contains(currentViewName)) {
            cardLayout.show(cardPanel, currentViewName);
        }
        if (view != null) {
            view.viewShown();
            if (heapWalker.getCurrentSet() != null) {
                // The view's header names the set it shows.
                view.updateSizePanel();
            }
            view.refresh();
        }
    }

    /** The actions that open the views of a set, in the order of the views. */
    public Collection<ObjectSetAction> getViewActions() {
        return actions.values();
    }

    /** The action that shows a set in the allocations view. */
    public ObjectSetAction getAllocationsAction() {
        return actions.get("allocations");
    }

    /** The action that shows a set in the references view. */
    public ObjectSetAction getReferencesAction() {
        return actions.get("references");
    }

    /** The action that shows a set in the biggest objects view. */
    public ObjectSetAction getBiggestObjectsAction() {
        return actions.get("biggestObjects");
    }

    /** The use action of the allocations view: the chosen allocations' objects are shown there again. */
    public ObjectSetAction getDefaultAllocationsAction() {
        return getAllocationsAction();
    }

    /**
     * The use action of the allocations view for one allocation spot at the top of the tree, or for
     * any choice in the base set: its objects are shown by class.
     */
    public ObjectSetAction getSingleAllocationAction() {
        return getDefaultAction();
    }

    /** The action that opens the base set of a heap dump: its classes. */
    public ObjectSetAction getDefaultAction() {
        return actions.get("classes");
    }

    /**
     * An object chosen in another view by its tag (a monitor or a control object): the new set is
     * that object, found among all objects of the dump, and its step is named by the description.
     */
    public void selectObject(long tag, long sourceId, String description) {
        ObjectStats baseSet = heapWalker.getBaseSet();
        IdSetRequest query = new IdSetRequest(baseSet != null ? baseSet.getObjectId() : 0, Collections.singleton(tag),
                IdSetRequest.IdType.TAG);
        heapWalker.applyObjectSetRequest(query, new SetRequestCallback(heapWalker, description));
    }

    /**
     * Classes chosen in another view: the new set is their instances among all objects of the dump,
     * the classes found by the names the analysis' classes give them. False if none of them is in
     * the dump.
     */
    public boolean selectClasses(ClassRef[] classes) {
        LongMap<ClassDescriptor> classMap = heapWalker.getAnalysis().getObjectMap();
        Set<String> names = new HashSet<>();
        for (ClassRef classRef : classes) {
            // Classes are matched by name: every class in the dump with one of these names is
            // taken, however many descriptors share it, and a repeated name counts once.
            names.add(classRef.getDisplayName(classMap));
        }
        List<ClassStats> found = new ArrayList<>();
        for (ClassDescriptor descriptor : classMap.values()) {
            if (names.contains(descriptor.getName())) {
                found.add(new ClassStats(ArrayType.INSTANCE_OF_CLASS, descriptor.getId()));
            }
        }
        // No request is sent when nothing matched, which includes an empty array; a single class
        // names the step by itself.
        return selectClassStats(found, classes.length == 1 ? classes[0].getDisplayName(classMap) : "the selected classes");
    }

    /** Packages chosen in another view: the new set is the instances of their classes (none if no class is in the dump). */
    public void selectPackages(PackageGroup[] groups) {
        LongMap<ClassDescriptor> classMap = heapWalker.getAnalysis().getObjectMap();
        List<String> prefixes = new ArrayList<>();
        for (PackageGroup group : groups) {
            // Groups that are not a ClassRef give no prefix. The trailing dot keeps com.a from
            // matching com.ab.X, while com.a.b.C still matches.
            if (group instanceof ClassRef) {
                prefixes.add(((ClassRef)group).getDisplayName(classMap) + ".");
            }
        }
        List<ClassStats> found = new ArrayList<>();
        for (ClassDescriptor descriptor : classMap.values()) {
            for (String prefix : prefixes) {
                if (descriptor.getName().startsWith(prefix)) {
                    found.add(new ClassStats(ArrayType.INSTANCE_OF_CLASS, descriptor.getId()));
                    // A class matched by several prefixes is added once.
                    break;
                }
            }
        }
        // The result is dropped: with no matching class nothing happens.
        selectClassStats(found, "the selected packages");
    }

    /**
     * Objects chosen in another view by a filter: the dump's objects as the new set, named by the
     * choice's description, with the choice's filter applied to the set's views; inclusive, the set
     * is made as the objects with everything they retain. The element type and grouping are the
     * grouping the selection event asks for; the set's views group it as they do any set.
     */
    public void selectFiltered(FilterChoice choice, ElementType elementType, GroupingOptions grouping, boolean inclusive) {
        // The filter goes into neither request below; it is kept here and read back through
        // getActiveFilter.
        activeFilter = choice.getFilter();
        ObjectStats baseSet = heapWalker.getBaseSet();
        int base = baseSet != null ? baseSet.getObjectId() : 0;
        SetRequestCallback step = new SetRequestCallback(heapWalker, choice.getDescription());
        if (inclusive) {
            heapWalker.applyObjectSetRequest(new DominatorSetRequest(base, Collections.<Long>emptyList(),
                    Collections.<Long>emptyList()), step);
        } else {
            List<ClassStats> all = new ArrayList<>();
            for (ClassDescriptor descriptor : heapWalker.getAnalysis().getObjectMap().values()) {
                // Every class of the dump with its own instance kind, where selectClasses and
                // selectPackages use INSTANCE_OF_CLASS for all.
                all.add(new ClassStats(descriptor.getInstanceKind(), descriptor.getId()));
            }
            heapWalker.applyObjectSetRequest(new ClassFilterRequest(base, all, true), step);
        }
    }

    /** Objects chosen in another view by the second filter of a selection (selectFiltered). */
    public void selectObjects(FilterChoice choice, ElementType elementType, GroupingOptions grouping) {
        selectFiltered(choice, elementType, grouping, false);
    }

    /** Objects chosen in another view by the second filter, with what they retain (selectFiltered). */
    public void selectObjectsInclusive(FilterChoice choice, ElementType elementType, GroupingOptions grouping) {
        selectFiltered(choice, elementType, grouping, true);
    }

    private boolean selectClassStats(List<ClassStats> classStats, String description) {
        // No request for an empty list, so the current set stays as it is.
        if (classStats.isEmpty()) {
            return false;
        }
        ObjectStats baseSet = heapWalker.getBaseSet();
        heapWalker.applyObjectSetRequest(new ClassFilterRequest(baseSet != null ? baseSet.getObjectId() : 0, classStats, true),
                new SetRequestCallback(heapWalker, description));
        return true;
    }

    /** A new set opens in the view shown now. */
    public ObjectSetAction getDefaultSelectAction() {
        ObjectSetAction action = actions.get(currentViewName);
        // A notice key or a name without an action falls back to the classes action.
        return action != null ? action : getDefaultAction();
    }

    public String getHelpTopic() {
        ObjectSetPanel view = getObjectSetPanel();
        return view != null ? view.getViewId() : null;
    }

    public void setBusy(boolean busy) {
        ObjectSetPanel view = getObjectSetPanel();
        if (view != null) {
            view.setBusy(busy);
        }
    }

    public void setLiveControlsEnabled(boolean enabled) {
        for (ObjectSetPanel view : views.values()) {
            view.setActionsEnabled(enabled);
        }
    }

    /** A request for the current set starts: the shown view keeps what it shows and waits for the answer. */
    public void prepareRequest() {
        setBusy(true);
        ObjectSetPanel view = getObjectSetPanel();
        if (view != null) {
            view.onPreRefresh();
        }
    }

    /** The new set or grouping was not taken: the shown view goes on with the set it has. */
    public void cancelSelection() {
        setBusy(false);
        ObjectSetPanel view = getObjectSetPanel();
        if (view != null) {
            view.setActionsEnabled(true);
        }
    }

    public void showNewSet() {
        ObjectSetPanel view = getObjectSetPanel();
        if (view != null) {
            // A null state hands on nothing kept, unlike showView, which passes the history's
            // state.
            view.onSelectionChanged(null);
        }
        showCurrentView();
    }

    /** Another set of the history is current again. */
    public void restoreSetView() {
        groupsPanel.refreshSelection();
        showNewSet();
    }

    public void showGroups(ClassEvent groups, ObjectSetAction action) {
        // Made visible before it is filled; revalidate lets the north panel take the groups'
        // height.
        groupsPanel.setVisible(true);
        groupsPanel.showGroup(groups, action);
        revalidate();
    }

    public void clearGroups() {
        groupsPanel.setVisible(false);
        // Revalidated so the cards take back the room the groups used.
        revalidate();
    }

    /**
     * An answer for the current set is in the set's cache ({@link SetViewModel}): the shown view
     * reads it again.
     */
    /** Shows the shown view's answer, below the selection steps where the heap walker's settings show them. */
    private void showAnswer() {
        setBusy(false);
        SessionConfig config = heapWalker.getFrontend().getSessionConfig();
        // Without a session config the steps are shown.
        stepsScrollPane.setVisible(config == null || config.getHeapWalkerGeneralSettings().isShowSelectionSteps());
        ObjectSetPanel view = getObjectSetPanel();
        if (view != null) {
            view.refresh();
        }
    }

    public void showInstances(InstanceListResult result) {
        showAnswer();
    }

    public void showReferences(ReferenceResult result) {
        showAnswer();
    }

    public void showClassSummary(ClassSummaryResult result) {
        showAnswer();
    }

    public void showObjectTree(ObjectTreeResult result) {
        showAnswer();
    }

    public void showClassStats(ClassesResult result) {
        showAnswer();
    }

    public void showHeapSummary(HeapSummaryResult result) {
        showAnswer();
    }

    public void showObjectList(List items, int offset, boolean hasMore) {
        showAnswer();
    }

    public void showObjectIds(SetViewModel.ListResult result) {
        showAnswer();
    }

    /** A path between two objects of the reference graph: the graph shows it. */
    public void showPathBetween(PathBetweenResult result) {
        // Goes to the graph whichever view is shown, and the shown view is not refreshed.
        setBusy(false);
        graphView.getGraphPanel().getGraphView().onPathResult(result);
    }

    public void deepSizesChanged() {
        for (ObjectSetPanel view : views.values()) {
            // Every view, shown or not, updates its header.
            view.updateSizePanel();
        }
    }

    /** The heap walker's settings changed: the shown view is shown with them. */
    public void settingsChanged() {
        showAnswer();
    }

    public void applySessionEvent(SessionEvent event) {
        for (ObjectSetPanel view : views.values()) {
            // Every view gets the event, not only the shown one.
            view.sessionChanged(event);
        }
    }

    @Override
    public ObjectStats getCurrentSet() {
        return heapWalker.getCurrentSet();
    }

    @Override
    public ObjectStats getSelectedSet() {
        // A set selected among the groups takes the place of the current set.
        ObjectStats selected = groupsPanel.getSelectedSet();
        return selected != null ? selected : getCurrentSet();
    }

    @Override
    public Inspections getInspections() {
        return inspections;
    }

    /** The state of the shown view (getViewState). */
    @Override
    public ViewState getSelectionState() {
        return getViewState();
    }

    /** The object filter applied to the set, null for none. */
    public ObjectFilter getActiveFilter() {
        return activeFilter;
    }

    /** Applies the filter (null: none) to the set, described so; the shown view refreshes with it. */
    @Override
    public void applyFilter(ObjectFilter filter, String description) {
        activeFilter = filter;
        reapplyFilter();
    }

    /** The views filter the set again as they refresh. */
    @Override
    public void reapplyFilter() {
        ObjectSetPanel view = getObjectSetPanel();
        if (view != null) {
            view.refresh();
        }
    }

    /** The heap dump is discarded: no steps, no groups, the views start again. */
    public void reset() {
        stepsPanel.clearSteps();
        clearGroups();
        for (ObjectSetPanel view : views.values()) {
            view.onReset(true);
        }
        // Only the name is reset; the card switches on the next showCurrentView.
        currentViewName = getDefaultAction().getName();
    }

    /** A new session starts: the heap dump of the last one is gone, the panel starts again. */
    public void onSessionStarted() {
        reset();
    }

    /**
     * Progress of the request that the shown view waits for: the view's wait dialog shows the
     * step and its percentage.
     */
    public void onUpdate(ProgressNotification notification) {
        ObjectSetPanel view = getObjectSetPanel();
        if (view != null) {
            // Only the shown view gets the progress.
            view.updateProgress(ProgressUpdate.of(notification));
        }
    }

    /** The session is closed: what was shown of its heap dump goes. */
    public void clearData() {
        reset();
    }
}
