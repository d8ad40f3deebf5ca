/*
 * Shared base for monitor contention views: a sortable table of MonitorEvent rows above a detail
 * panel with the filtered stacks of the waiting thread and the owning thread for the selected row.
 * Profiler messages of the subclass's event class arrive in messageReceived, which records their
 * stack source and passes the data to onMonitorEvent. Subclasses then fill entries and call
 * scheduleRefresh, which pushes entries into the table model on the Swing event thread while
 * keeping the selection. The subclass's freeze action suppresses data requests in onShow and makes
 * isVisibleFor false.
 */
package com.zendeno.frontend.monitors.views;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.snapshot.MonitorData;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.monitor.MonitorEvent;
import com.zendeno.core.monitor.StackSource;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.ui.detail.AbstractView;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.ui.detail.table.AbstractTableView;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.ui.detail.table.TableController;
import com.zendeno.frontend.ui.detail.table.TableFilterPanel;
import com.zendeno.frontend.j.TraceAware;
import com.zendeno.frontend.views.ViewContainer;
import com.zendeno.frontend.j.ViewModel;
import com.zendeno.frontend.views.common.StackFrameLoader;
import com.zendeno.frontend.views.common.StackListView;
import com.zendeno.frontend.views.common.actions.FreezeViewAction;
import com.zendeno.frontend.views.navigation.AbstractNavigationTarget;
import com.zendeno.frontend.views.navigation.NavigationSource;
import com.zendeno.frontend.views.navigation.NavigationTarget;
import com.zendeno.frontend.views.navigation.actions.SelectionFilterAction;

import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public abstract class AbstractMonitorView extends AbstractTableView implements MessageListener, TraceAware, NavigationSource, ListSelectionListener {
    public static final String WAITING_STACK_NAME = "waitingStack";
    public static final String OWNING_STACK_NAME = "owningStackList";

    /**
     * Rows collected for the table; subclasses fill or replace this list and refreshSelection
     * copies it into the table model.
     */
    protected ArrayList<MonitorEvent> entries = new ArrayList<MonitorEvent>();
    /**
     * Stack source taken from the most recent message and used to resolve the stacks of the
     * selected row; it is null until the first message arrives.
     */
    private StackSource stackSource;
    private StackListView waitingStackTable, owningStackTable;
    private JScrollPane waitingStackScroll, owningStackScroll;

    private boolean detailsVisible = true;
    private JLabel stackLabel;
    private SelectionFilterAction filterControl;

    /**
     * Builds the stack-resolving view model for the public constructor, with stacks turned on and
     * dynamic filtering set from the caller's flag.
     */
    private static DetailColumn<FrontendWindow> createStackSource(ViewContainer frontend, boolean dynamicFilter) {
        ViewModel viewModel = (ViewModel) frontend.getViewModelFactory().create();
        viewModel.setStacksEnabled(true);
        viewModel.setDynamicFilter(dynamicFilter);
        return viewModel;
    }

    protected abstract void onMonitorEvent(MonitorData monitorEvent);

    /**
     * getMonitorEventClass is called here, while the object is still being constructed, so a
     * subclass's version must not rely on its own fields; it decides which message class this view
     * receives.
     */
    protected AbstractMonitorView(ViewContainer frontend, String title, DetailColumn<FrontendWindow> stackSource) {
        super(frontend, stackSource);
        setViewTitle(title);
        frontend.getSession().addMessageListener(getMonitorEventClass(), this);
    }

    public AbstractMonitorView(ViewContainer frontend, String title, boolean dynamicFilter) {
        this(frontend, title, createStackSource(frontend, dynamicFilter));
    }

    /**
     * Stack frames for both detail lists are filtered through the window's main panel.
     */
    public MainPanel getStackFilter() {
        return getFrontendWindow().getMainPanel();
    }

    public SelectionFilterAction getFilterControl() {
        return filterControl;
    }

    @Override
    public void sessionStarted() {
        super.sessionStarted();
        refreshFilterEnabled();
    }

    protected void refreshFilterEnabled() {
        int selectedRow = getTable().getSelectedRow();
        enableSelectionActions(selectedRow >= -1);
    }

    protected ArrayList<MonitorEvent> getStackList() {
        return entries;
    }

    /**
     * Fresh list models are built on every selection change, so with no row selected both stack
     * lists become empty rather than keeping the previous row's frames. This method only ever
     * enables the selection actions; refreshSelection and other callers turn them off.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        DefaultListModel traceModel = new DefaultListModel();
        DefaultListModel ownerModel = new DefaultListModel();
        int selectedRow = getTable().getSelectedRow();
        if (selectedRow > -1) {
            MonitorEvent entry = ((MonitorTableModel)getTableModel()).getRow(selectedRow);
            // Both stacks are resolved against the stack source of the latest message.
            StackFrameLoader.fillModel(getStackFilter(), traceModel, entry.getWaitingStack(stackSource));
            StackFrameLoader.fillModel(getStackFilter(), ownerModel, entry.getOwningStack(stackSource));
        }
        waitingStackTable.setModel(traceModel);
        owningStackTable.setModel(ownerModel);

        if (selectedRow > -1) {
            enableSelectionActions(true);
        }
    }

    /**
     * The filter action also needs a live connection, so it stays off while disconnected even with
     * a row selected. filterControl is created in createActions, which must have run before the
     * first call here.
     */
    @Override
    protected void enableSelectionActions(boolean enabled) {
        super.enableSelectionActions(enabled);
        filterControl.setEnabled(enabled && getFrontendWindow().getSessionController().isConnected());
    }

    /**
     * Empties entries after the base reset, so the next refresh pushes an empty row list.
     */
    @Override
    public void reset() {
        super.reset();
        entries.clear();
        updateStatus();
    }

    @Override
    public void sessionOpened() {
        super.sessionOpened();
        refreshFilterEnabled();
    }

    /**
     * Data is requested only when connected and not frozen. Thread descriptions are requested
     * before the monitor data, and the subclass's requestData chooses which data to fetch.
     */
    @Override
    public void onShow() {
        super.onShow();
        SessionController sessionController = getFrontendWindow().getSessionController();
        if (sessionController.isConnected()) {
            if (!getMonitorStatistics().isFrozen()) {
                sessionController.requestThreadDescriptions();
                requestData(sessionController);
            }
        }
    }

    /**
     * Accepts the shared "threads" key or this view's own type key, but only while the view is
     * unfrozen and showing. For example, the history view answers to "monitorHistory" but not to
     * "monitorCurrent".
     */
    @Override
    public boolean isVisibleFor(String key) {
        return !getMonitorStatistics().isFrozen() && (key.equals("threads") || key.equals(getMonitorTypeKey())) && isShowing();
    }

    /**
     * Posts the refresh with invokeLater, so callers on any thread reach the table only from the
     * Swing event thread.
     */
    public void scheduleRefresh() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                refreshSelection();
            }
        });
    }

    /**
     * Rebuilds the table rows from entries while keeping the user's place: the selected
     * MonitorEvent and both stack list indices are captured before updateRows and reapplied
     * afterwards. If the selected event is no longer in the model, the selection is not restored
     * and the selection actions are disabled. A stack index is reapplied only when it is below the
     * new list size; for example, index 7 is dropped when the rebuilt frame list has 5 entries.
     */
    private synchronized void refreshSelection() {
        MonitorTableModel tableModel = (MonitorTableModel) getTableModel();
        JTable table = getTable();
        int selectedRow = table.getSelectedRow();
        int waitingSelection = waitingStackTable.getSelectedIndex();
        int ownerSelection = owningStackTable.getSelectedIndex();
        MonitorEvent selectedEntry = null;
        if (selectedRow > -1) {
            selectedEntry = tableModel.getRow(selectedRow);
        }
        tableModel.updateRows(entries);

        if (selectedRow > -1 && selectedEntry != null) {
            int index = tableModel.indexOf(selectedEntry);
            if (index > -1) {
                // When this changes the selection, valueChanged rebuilds both stack models for the
                // row, so the size checks below run against the rebuilt lists.
                table.getSelectionModel().setSelectionInterval(index, index);
                if (waitingSelection < waitingStackTable.getModel().getSize() ) {
                    waitingStackTable.setSelectedIndex(waitingSelection);
                }
                if (ownerSelection < owningStackTable.getModel().getSize() ) {
                    owningStackTable.setSelectedIndex(ownerSelection);
                }
            } else {
                enableSelectionActions(false);
            }
        }
        updateTable();
    }

    /**
     * Data-change notifications only schedule a refresh; the rebuild itself happens later on the
     * event thread.
     */
    @Override
    public synchronized void dataUpdated() {
        scheduleRefresh();
    }

    protected abstract String getMonitorTypeKey();
    protected abstract Class<? extends ProfilingData> getMonitorEventClass();
    protected abstract void requestData(SessionController sessionController);
    protected abstract FreezeViewAction getMonitorStatistics();

    /**
     * The view state comes from the freeze action and is looked up for the window's current
     * session index.
     */
    @Override
    public int getViewState() {
        return getMonitorStatistics().getStateForSession(getFrontendWindow().getSessionIndex());
    }

    protected MonitorThresholdFilter createFilterPanel() {
        return new MonitorThresholdFilter(this);
    }

    /**
     * filterControl is built here; enableSelectionActions and the toolbar and menu builders read
     * it afterwards.
     */
    @Override
    protected void createActions() {
        super.createActions();
        filterControl = new SelectionFilterAction(this);
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        waitingStackTable = new StackListView(getFrontendWindow());
        waitingStackTable.setName(WAITING_STACK_NAME);
        owningStackTable = new StackListView(getFrontendWindow());
        owningStackTable.setName(OWNING_STACK_NAME);
        waitingStackScroll = waitingStackTable.createScrollPane();
        owningStackScroll = owningStackTable.createScrollPane();
    }

    /**
     * The detail panel is a grid of two growing columns and two rows: labels in the first row and
     * the two stack scroll panes below. A plain "wrap" starts a new row after every two
     * components. stackLabel is kept so setDetailsVisible can hide the owning-thread label.
     */
    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        JPanel stackPanel = getDetailPanel();
        stackPanel.setLayout(new MigLayout("insets 0, wrap", "[grow][grow]", "[][grow]"));
        stackPanel.add(new JLabel("Filtered stack trace for waiting thread:"), "gapleft 5");
        stackLabel = new JLabel("Filtered stack trace for owning thread:");
        stackPanel.add(stackLabel, "gapleft 5");
        stackPanel.add(waitingStackScroll, "grow");
        stackPanel.add(owningStackScroll, "grow");
        finishLayout();
    }

    /**
     * The freeze action goes in the middle of the toolbar, and the filter action and a separator
     * go at the end, after the base entries.
     */
    @Override
    protected void fillToolBar(MenuBuilder binder) {
        super.fillToolBar(binder);
        binder.add(getMonitorStatistics(), MenuBuilder.POSITION_MIDDLE);
        binder.add(filterControl, MenuBuilder.POSITION_END);
        binder.addSeparator(MenuBuilder.POSITION_END);
    }

    @Override
    protected void fillMenu(MenuBuilder builder) {
        super.fillMenu(builder);
        builder.add(filterControl, MenuBuilder.SECTION_END);
        builder.add(getMonitorStatistics(), MenuBuilder.SECTION_MIDDLE);
    }

    /**
     * Shows or hides the owning-thread label, its stack list and the owner columns of the table
     * model. The flag is also passed to every model that createStackModel builds later. The
     * components must already exist, so this is only valid after layoutComponents.
     */
    public void setDetailsVisible(boolean visible) {
        detailsVisible = visible;
        stackLabel.setVisible(visible);
        owningStackScroll.setVisible(visible);
        ((MonitorTableModel)getTableModel()).setOwnerColumnsVisible(visible);
    }

    /**
     * Table selection changes drive valueChanged, which refills the two stack lists.
     */
    @Override
    protected void addListeners() {
        super.addListeners();
        getTable().getSelectionModel().addListSelectionListener(this);
    }

    @Override
    protected boolean isSplitView() {
        return true;
    }

    @Override
    protected TableController createTableController() {
        return new MonitorStackPanel(this);
    }

    @Override
    protected boolean isRowSelectable() {
        return true;
    }

    protected MonitorTableModel createStackModel() {
        return new MonitorTableModel(this, detailsVisible);
    }

    @Override
    protected String getFileNameBase() {
        return "Monitor Contentions";
    }

    @Override
    protected void updateStatus() {
    }

    @Override
    protected boolean isSortable() {
        return true;
    }

    @Override
    public NavigationTarget createNavigationTarget() {
        return new AbstractNavigationTarget() {
            @Override
            public MonitorEvent getSelection() {
                return super.getSelection();
            }
        };
    }

    /**
     * Calls super.getParentView directly because getParentView below delegates back to this
     * method; calling the override here would recurse without end.
     */
    public ViewContainer getOwner() {
        return (ViewContainer) super.getParentView();
    }

    protected MonitorTableModel createHistoryStack() {
        return null;
    }

    /**
     * Final, so no subclass can skip storing the stack source. The source is saved before
     * onMonitorEvent, so any refresh that the handler schedules resolves stacks against this
     * message.
     */
    @Override
    public final void messageReceived(ProfilerMessage message) {
        MonitorData monitorEvent = (MonitorData) message.getData();
        stackSource = monitorEvent.getStackSource();
        onMonitorEvent(monitorEvent);
    }

    @Override
    protected TableFilterPanel createTableFilter() {
        return createFilterPanel();
    }

    @Override
    protected SortableTableModel createModel() {
        return createHistoryStack();
    }

    @Override
    protected SortableTableModel getModel() {
        return createStackModel();
    }

    @Override
    public AbstractView getParentView() {
        return getOwner();
    }
}
