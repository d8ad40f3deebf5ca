/*
 * Shows the allocations of the current object set in one of two views: an allocation tree view
 * (plain, cumulated or tree map) and a hot spots view, chosen in the mode combo box. switchView
 * reads the chosen mode and configures the tree view. It then puts the chosen view in the center
 * of the container and either refreshes it or installs a given call tree model. The
 * updatingSelection flag is raised while the code itself sets combo values, so the listeners added
 * in restoreUseAction do not switch or refresh in the middle of that update. createContentPanel
 * and restoreUseAction use the header, views and combos that createComponents builds, so
 * createComponents must have run first. SnapshotAction turns the selection into a new object set,
 * and it acts only when nodes were set through setSelectedObjects or showSection.
 */
package com.zendeno.frontend.heapwalker.views;

import com.zendeno.frontend.views.heapwalker.panels.ComboBoxToolItem;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.gui.options.DefaultOptionModel;
import com.welneria.framework.gui.options.OptionModel;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.data.settings.TimeWindow;
import com.zendeno.core.data.settings.selection.SelectionType;
import com.zendeno.core.data.snapshot.SummaryData;
import com.zendeno.core.data.snapshot.TreeData;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.component.detail.FilterModel;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.base.view.mode.DisplayMode;
import com.zendeno.frontend.j.HeapWalkerView;
import com.zendeno.frontend.views.ViewHost;
import com.zendeno.frontend.j.ViewModel;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.calltree2.SelectionHandler;
import com.zendeno.frontend.calltree2.ThreadTreeManager;
import com.zendeno.frontend.heapwalker.memory.StatusHeader;
import com.zendeno.frontend.ui.memory.allocation.AllocationNode;
import com.zendeno.frontend.heapwalker.views.PanelState;
import com.zendeno.frontend.heapwalker.SelectionStep;
import com.zendeno.frontend.objectset.HeapWalkerHost;
import com.zendeno.frontend.objectset.ObjectSetPanel;
import com.zendeno.frontend.heap.actions.ObjectSetAction;
import com.zendeno.frontend.heapwalker.actions.BaseHeapWalkerAction;
import com.zendeno.frontend.heapwalker.views.modes.AllocationTreeView;
import com.zendeno.frontend.heapwalker.views.modes.AllocationView;
import com.zendeno.frontend.heapwalker.views.modes.AllocationViewType;
import com.zendeno.frontend.heapwalker.views.modes.HotSpotsView;
import com.zendeno.frontend.heapwalker.views.state.AllocationsState;
import com.zendeno.frontend.settings2.HeapWalkerSettings.SettingsTab;
import com.zendeno.session.SessionEvent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AllocationsView extends ObjectSetPanel
{
    public static final String ALLOCATIONS = "allocations";

    private JComboBox<AllocationViewType> modeCombo;
    private FilterModel snapshotCombo;
    private JComboBox<String> filterModeCombo;
    private JPanel container;

    private AllocationTreeView treeView;
    private HotSpotsView hotspotsView;
    private StatusHeader header;
    private AllocationView currentView;
    private SnapshotAction snapshotAction;
    /**
     * Nodes chosen for a new object set; null means nothing is chosen, and SnapshotAction then
     * returns without acting.
     */
    private AllocationNode[] selectedObjects;
    /**
     * True while this class sets combo values itself; the mode listener and the shared
     * snapshot/filter listener check it and skip their work.
     */
    private boolean updatingSelection;
    private boolean resultAvailable;

    /**
     * The tree settings of an allocation view of the given host, the heap walker view. The factory
     * result must be a ViewModel, or the cast throws.
     */
    public static DetailColumn<FrontendWindow> createTreeSettings(ViewHost viewHost)
    {
        // The host must also be a HeapWalkerView, or this cast throws a ClassCastException.
        HeapWalkerView heapWalker = (HeapWalkerView) viewHost;
        ViewModel model = (ViewModel) heapWalker.getViewModelFactory().create();
        model.setCallRecordingCheck(true);
        return model;
    }

    public AllocationsView(HeapWalkerHost objectSetController)
    {
        super(objectSetController, true);
    }

    public String getTitle()
    {
        return "Allocations";
    }

    /** The objects choice is filled as the heap walker view refreshes: empty here. */
    protected OptionModel createObjectsModel()
    {
        return new DefaultOptionModel();
    }

    protected OptionModel createSizesModel()
    {
        return new DefaultOptionModel();
    }

    public String getViewId()
    {
        // Delegates to whichever view is current, so the id changes after switchView.
        return currentView.getViewId();
    }

    public void setActionsEnabled(boolean enabled)
    {
        super.setActionsEnabled(enabled);

        // The three combos and the tree view follow the base actions; the hot spots view is not
        // enabled or disabled here.
        modeCombo.setEnabled(enabled);
        snapshotCombo.setEnabled(enabled);
        filterModeCombo.setEnabled(enabled);
        treeView.setViewEnabled(enabled);
    }

    /** The selector of the view shown: the allocation tree or the hot spots. */
    public JComboBox<AllocationViewType> getViewSelector()
    {
        return modeCombo;
    }

    /** Whether the current view has a result for the selection (set by the views). */
    public void setResultAvailable(boolean resultAvailable)
    {
        this.resultAvailable = resultAvailable;
    }

    public boolean isResultAvailable()
    {
        return resultAvailable;
    }

    public AllocationNode[] showProgress()
    {
        // Returns the nodes last stored by setSelectedObjects or showSection, which may be null.
        return selectedObjects;
    }

    public void setSelectedObjects(AllocationNode[] objects)
    {
        selectedObjects = objects;

        boolean acceptable = false;
        // Nothing is acceptable without a current object set and at least one node; null or empty
        // input clears the action and disables use.
        if (getHeapWalker().getContext().getCurrentObjectSet() != null && objects != null
                && objects.length > 0)
        {
            // Since && binds tighter than ||, this reads (one node whose allocation site is at
            // level 1) or (current set has at most one step). For example, three nodes with a step
            // count of 2 take the allocations action, while three nodes with a step count of 1
            // take the single allocation action.
            if (objects.length == 1
                && objects[0].getAllocationSite() != null
                && objects[0].getAllocationSite().getLevel() == 1
                || getHeapWalker().getContext().getCurrentObjectSet().getStepCount() <= 1)
            {
                setSelectedAction(getHeapWalker().getSingleAllocationAction());
            }
            else
                setSelectedAction(getHeapWalker().getAllocationsAction());
            acceptable = true;
        }
        else
            setSelectedAction((ObjectSetAction) null);

        updateUseEnabled(acceptable);
    }

    public boolean createButtonRow()
    {
        // True when the second filter mode, adding filtered classes to the calling method, is
        // chosen.
        return filterModeCombo.getSelectedIndex() == 1;
    }

    public ElementType getElementType()
    {
        return snapshotCombo.getSelectedType();
    }

    public void setSnapshot(ElementType elementType)
    {
        // The flag keeps the shared listener from refreshing, but the second snapshot listener
        // ignores it and still calls onElementTypeChanged while the panel is showing.
        updatingSelection = true;
        snapshotCombo.setSelectedItem(elementType);
        updatingSelection = false;
    }

    public void refreshContent()
    {
        onObjectSetChanged();
    }

    public void showCumulatedTree(AllocationNode o,
                                  ElementType elementType,
                                  TimeWindow timeWindow)
    {
        // switchView sets the cumulation again from the mode, so this matches the CUMULATED_TREE
        // case it will take.
        treeView.setCumulated(true);
        showSection(o, AllocationViewType.CUMULATED_TREE, elementType,
                timeWindow, treeView);
    }

    public void showTree(AllocationNode o,
                         ElementType elementType,
                         TimeWindow timeSelection)
    {
        treeView.setCumulated(false);
        showSection(o, AllocationViewType.TREE, elementType, timeSelection, treeView);
    }

    public void showHotspots(AllocationNode o,
                             ElementType elementType,
                             TimeWindow timeSelection,
                             boolean createButton)
    {
        // Index 1 is the mode that adds filtered classes to the calling method; setting it under
        // the flag avoids a refresh before showSection switches views.
        updatingSelection = true;
        filterModeCombo.setSelectedIndex(createButton ? 1 : 0);
        updatingSelection = false;

        showSection(o, AllocationViewType.HOTSPOTS, elementType, timeSelection, hotspotsView);
    }

    public synchronized void onObjectSetChanged()
    {
        // Only the current view is refreshed; the other one is refreshed when switchView makes it
        // current.
        currentView.refresh(false);
    }

    public synchronized void setTreeData(TreeData data)
    {
        if (data != null)
        {
            // Null data clears the tree view's summary instead of setting filter data.
            treeView.setFilterData(data.getFilter(), data.getTotals());
        }
        else
            treeView.setSummaryData((InvocationFilter) null);
    }

    public synchronized void setSummaryData(SummaryData data)
    {
        if (data != null)
        {
            // Needs a current set, since getCurrentSet() is dereferenced.
            long snapshotId = getHost().getCurrentSet().getId();
            InvocationFilter filter = data.getFilter();
            // Each child that has no owner, or whose owner id equals the current set's id, is
            // enabled. With a current set id of 7, a child owned by set 3 is skipped and a child
            // owned by set 7 is enabled.
            for (Iterator it = filter.children(); it.hasNext();)
            {
                InvocationFilter child = (InvocationFilter) it.next();
                // children owned by another snapshot are left untouched
                if (child.getOwner() != null &&
                    child.getOwner().getId().longValue() != snapshotId)
                {
                    continue;
                }

                child.enable();
            }
            // Passes the filter only after its children are enabled, together with the totals.
            hotspotsView.setFilterData(filter, data.getTotals());
        }
        else
            hotspotsView.setSummaryData((InvocationFilter) null);
    }

    public PanelState getObjectSelection()
    {
        // Returns an empty state, which onSelectionCleared fills.
        AllocationsState state = new AllocationsState();
        return state;
    }

    public void onSelectionCleared(PanelState i)
    {
        super.onSelectionCleared(i);

        // The state must be an AllocationsState, or the cast throws.
        AllocationsState state = (AllocationsState) i;
        ThreadTreeManager ttm = currentView.getTreePanel().getTreeManager();
        state.setExpansionState(ttm.getExpansionState());
        state.setSelectionPaths(ttm.getTree().getSelectionPaths());
        state.setModeIndex(modeCombo.getSelectedIndex());
        state.setElementTypeIndex(snapshotCombo.getSelectedIndex());
        state.setFilterModeIndex(filterModeCombo.getSelectedIndex());
        state.setTreeMode(currentView.getTreeMode());
        // Stores a copy of the session time window; the state does not share the window object.
        state.getTimeWindow().copyFrom(getSession().getTimeWindow());
        // Zoom and selected node are kept only in tree map mode, since only that mode uses the
        // selection handler for them.
        if (currentView.getTreeMode() == DisplayMode.TREE_MAP)
        {
            SelectionHandler sh = currentView.getSelectionHandler();
            state.setZoomNode(sh.getZoomNode());
            state.setSelectedNode(sh.getSelectedNode());
        }
    }

    public void onSelectionChanged(PanelState i)
    {
        super.onSelectionChanged(i);

        if (i != null)
        {
            AllocationsState state = (AllocationsState) i;
            // The combos are restored under the flag so that their listeners neither switch nor
            // refresh with half-restored values.
            updatingSelection = true;
            modeCombo.setSelectedIndex(state.getModeIndex());
            snapshotCombo.setSelectedIndex(state.getElementTypeIndex());
            filterModeCombo.setSelectedIndex(state.getFilterModeIndex());
            getSession().getTimeWindow().copyFrom(state.getTimeWindow());
            updatingSelection = false;
            // Runs after the flag is cleared; the explicit switchView below then configures the
            // view for the restored mode in any case.
            setMode(state.getMode());
            // The callback reads currentView when it runs, so it reports the selection of
            // whichever view is current by then.
            state.restoreSelection(currentView.getTreePanel().getTreeManager().getTree(), new Runnable()
            {
                public void run()
                {
                    currentView.valueChanged(null);
                }
            });
            state.restoreMap(currentView.getSelectionHandler());
        }

        // A null model makes switchView refresh the current view rather than install a model.
        switchView((CallTreeModel) null);

        // Both views update, not only the shown one.
        treeView.updateView();
        hotspotsView.updateView();
    }

    public void onReset(boolean initial)
    {
        super.onReset(initial);

        // Both views drop their data and the selection is cleared, so the use action stays
        // disabled until new nodes are selected.
        treeView.setSummaryData((InvocationFilter) null);
        hotspotsView.setSummaryData((InvocationFilter) null);
        selectedObjects = null;
        updateUseEnabled(false);

        header.setInfo(getWalkerView().getSnapshotInfo());
    }

    /** The header shows the heap walker's snapshot info again (a view's header update). */
    public void createHeader()
    {
        header.setInfo(getWalkerView().getSnapshotInfo());
    }

    /** The shown view's tree mode changed: its tool bar is shown for the tree only. */
    public void updateViewState()
    {
        currentView.setToolbarVisible(true);
    }

    /** After a switch of the view, nothing is selected until the shown view reports its selection. */
    private void refreshSelection()
    {
        setSelectedObjects(null);
    }

    public void showGeneralTab()
    {
        getWalkerView().getInspectionPanel().showTab(SettingsTab.ALLOCATIONS);
    }

    public void onFilterChanged(SessionEvent event)
    {
        super.onFilterChanged(event);

        // Both views receive the event, so the hidden view is also current when it is switched in.
        treeView.onFilterChanged(event);
        hotspotsView.onFilterChanged(event);
    }

    protected ObjectSetAction getDefaultAction()
    {
        return getHeapWalker().getDefaultAllocationsAction();
    }

    protected Action getApplyAction()
    {
        // The snapshot action, created in createActions, is what applies the selection.
        return snapshotAction;
    }

    protected JPanel createContentPanel()
    {
        container = new JPanel(new BorderLayout());
        container.setBackground(getBackground());
        // The tree view starts in the center; switchView later swaps the center component.
        container.add(header, BorderLayout.NORTH);
        container.add(treeView, BorderLayout.CENTER);
        return container;
    }

    protected void createActions()
    {
        super.createActions();
        snapshotAction = new SnapshotAction(this);
    }

    protected void createComponents()
    {
        super.createComponents();

        ViewHost heapWalker = getSession().getHost();
        // Index 0 shows filtered classes separately and index 1 adds them to the calling method;
        // createButtonRow and showHotspots depend on this order.
        String[] modes = new String[] {"Show filtered classes separately ",
                                       "Add filtered classes to calling method "};

        snapshotCombo = SwingStyles.styled(new FilterModel(true));
        filterModeCombo = new JComboBox<>(modes);
        filterModeCombo.setRenderer(new DefaultListCellRenderer());
        treeView = new AllocationTreeView(this, heapWalker, true);
        hotspotsView = new HotSpotsView(this, heapWalker);

        modeCombo = SwingStyles.styled(new JComboBox(AllocationViewType.values()));
        modeCombo.setName("modes");
        modeCombo.setRenderer(new DefaultListCellRenderer());
        header = new StatusHeader();

        // The tree view starts as the current view, with only its tool bar visible.
        currentView = treeView;
        hotspotsView.setToolbarVisible(false);
        treeView.setToolbarVisible(true);

        // The use menu button stays hidden for this panel.
        getUseMenuButton().setVisible(false);
    }

    protected void layoutPanel()
    {
        super.layoutPanel();

        // Hidden at first, since switchView shows it only for the hot spots view. This needs the
        // combo to be already inside a container, or getParent returns null.
        filterModeCombo.getParent().setVisible(false);
    }

    protected void restoreUseAction()
    {
        super.restoreUseAction();

        modeCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // A mode change switches the view and refreshes it through a null model.
                if (!updatingSelection)
                    switchView((CallTreeModel) null);
            }
        });

        // Shared by the snapshot and filter mode combos. The current view is re-enabled for
        // refresh, while the other view's summary is cleared so it is built again when shown.
        // onObjectSetChanged then refreshes the current view.
        ActionListener listener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (!updatingSelection)
                {
                    if (currentView == treeView)
                    {
                        treeView.setRefreshEnabled(true);
                        treeView.updateTreeMode();
                    }
                    else
                        treeView.setSummaryData((InvocationFilter) null);

                    if (currentView == hotspotsView)
                    {
                        hotspotsView.markForRefresh(true);
                        hotspotsView.setRefreshEnabled(true);
                    }
                    else
                        hotspotsView.setSummaryData((InvocationFilter) null);
                    onObjectSetChanged();
                }
            }
        };

        snapshotCombo.addActionListener(listener);
        // This listener does not check updatingSelection.
        snapshotCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (isShowing())
                    treeView.onElementTypeChanged();
            }
        });

        filterModeCombo.addActionListener(listener);
    }

    public AllocationViewType getViewType()
    {
        // The combo holds only AllocationViewType values, so the cast holds.
        return (AllocationViewType) modeCombo.getSelectedItem();
    }

    public void setMode(AllocationViewType mode)
    {
        modeCombo.setSelectedItem(mode);
    }

    private synchronized void switchView(CallTreeModel model)
    {
        // Both tool bars are hidden, and only the chosen view's tool bar is shown again.
        treeView.setToolbarVisible(false);
        hotspotsView.setToolbarVisible(false);

        AllocationViewType action = getViewType();
        switch (action)
        {
        case TREE:
            treeView.setCumulated(false);
            treeView.setMode(DisplayMode.TREE);
            currentView = treeView;
            break;

        case CUMULATED_TREE:
            treeView.setCumulated(true);
            treeView.setMode(DisplayMode.TREE);
            currentView = treeView;
            break;

        // A tree map is always built from the cumulated tree.
        case TREE_MAP:
            treeView.setCumulated(true);
            treeView.setMode(DisplayMode.TREE_MAP);
            currentView = treeView;
            break;

        case HOTSPOTS:
            currentView = hotspotsView;
            break;

        // An unknown mode keeps the previous current view.
        default:
            break;
        }

        currentView.setToolbarVisible(true);

        SwingStyles.flush();
        // The filter mode combo is shown only for the hot spots view.
        filterModeCombo.getParent().setVisible(currentView instanceof HotSpotsView);

        if (model == null)
        {
            onObjectSetChanged();
        }
        else
        {
            // The given model is installed and refresh is disabled, so a refresh does not replace
            // the model.
            currentView.getTreePanel().getTreeManager().setCallTreeModel(model);
            currentView.setRefreshEnabled(false);
        }

        // Both views are removed, since either could be the one in the center, and then only the
        // current one is added back.
        container.remove(hotspotsView);
        container.remove(treeView);
        container.add(currentView, BorderLayout.CENTER);
        container.revalidate();
        container.repaint();
        // Clears the selection; callers that need one, such as showSection, set it afterwards.
        refreshSelection();
    }

    protected MenuBuilder getPrimaryActions()
    {
        return currentView.getPrimaryActionBar();
    }

    protected MenuBuilder getSecondaryActions()
    {
        return currentView.getSecondaryActionBar();
    }

    public FilterProvider getFilterProvider()
    {
        return currentView;
    }

    protected void addButtons(Box box)
    {
        // Tool bar order: mode combo, " of ", snapshot combo, filter mode combo, both views' tool
        // bars, a 5-pixel strut, then the base buttons.
        box.add(new ComboBoxToolItem(modeCombo));
        box.add(new JLabel(" of "));
        box.add(new ComboBoxToolItem(snapshotCombo));
        box.add(new ComboBoxToolItem(filterModeCombo, true));
        treeView.addToolbar(box);
        hotspotsView.addToolbar(box);
        box.add(Box.createHorizontalStrut(5));

        super.addButtons(box);
    }

    private void showSection(AllocationNode o,
                             AllocationViewType action,
                             ElementType elementType,
                             TimeWindow timeWindow,
                             AllocationView view)
    {
        // The time window and combos are set before the switch, so the new model is built for
        // them; the flag keeps the listeners from switching early.
        getSession().getTimeWindow().copyFrom(timeWindow);
        updatingSelection = true;
        modeCombo.setSelectedItem(action);
        snapshotCombo.setSelectedItem(elementType);
        updatingSelection = false;
        switchView(new CallTreeModel(view));
        // Must follow switchView, whose refreshSelection sets the selection to null.
        selectedObjects = new AllocationNode[] {o};
        setSelectedAction(getDefaultAction());

        // Applies the default action to the single node right away.
        useSelected();
    }

    public void onPreRefresh()
    {
        // Only the current view prepares for the refresh.
        currentView.prepareTreeRefresh();
    }

    private class SnapshotAction extends BaseHeapWalkerAction
    {
        public SnapshotAction(AllocationsView allocationsPanel)
        {
            super(allocationsPanel);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Without selected nodes the action does nothing, not even the base action.
            if (selectedObjects == null)
                return;

            super.actionPerformed(e);

            // The current view supplies both the step and the selection type for the new object
            // set.
            SelectionStep selectionStep = currentView.getSelectionStep();
            SelectionType selectionType = currentView.getSelectionType();
            AllocationsView.this.useSelection(selectionType, selectionStep);
        }
    }

    /**
     * Makes the objects of the shown view's selection a new object set, selected by the step; the
     * selection type goes with the step's view.
     */
    private void useSelection(SelectionType selectionType, SelectionStep selectionStep)
    {
        applyObjectSet(currentView.createQuery(), selectionStep);
    }

    /** Both views calculate their trees again at the next refresh (a view's reload). */
    public void resetState()
    {
        treeView.resetRevision();
        hotspotsView.resetRevision();
    }
}
