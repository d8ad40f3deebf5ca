/*
 * Records method-call traces from a profiled session and shows them as a tree table. Level-one
 * rows are keyed by thread id, next come rows keyed by package name, then rows keyed by class
 * descriptor, and finally the individual trace rows. Trace data arrives through handleMessage, or
 * from a snapshot through loadTraces, and is stored in the shared traces and segmentStarts arrays.
 * rebuildTraces or onRefresh then runs buildTraceData, which walks those arrays with a
 * TraceCursor, skips any trace matched by hiddenFilters, and hands the result to the TraceTable.
 * For a selected trace, the caller list is rebuilt by replaying earlier traces of the same thread.
 * The same tree also feeds the HTML export, the CSV export and the summary export.
 */
package com.zendeno.frontend.calltracer;

import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.WaitRunner;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.gui.treetable.TreeRowUtil;
import com.welneria.framework.gui.treetable.TreeTableAction;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.RootExpandableRow;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeTableCellRenderer;
import com.jidesoft.grid.TreeTableModel;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.core.snapshot.CallTraceMessage;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.snapshot.SnapshotLoader;
import com.zendeno.core.snapshot.TraceStatusMessage;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.model.CallTrace;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.snapshot.SnapshotData;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.detail.MethodFormat;
import com.zendeno.frontend.detail.OptionsDialog;
import com.zendeno.frontend.table.TraceHtmlWriter;
import com.zendeno.frontend.detail.base.panels.ActionPrompt;
import com.zendeno.frontend.settings2.CallTracerSettings;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.j.TraceAware;
import com.zendeno.frontend.j.TraceEventHandler;
import com.zendeno.frontend.j.TracerContext;
import com.zendeno.frontend.j.ViewModel;
import com.zendeno.frontend.views.cpu.calltracer.actions.DetailsAction;
import com.zendeno.frontend.views.cpu.calltracer.actions.ToggleAction;
import com.zendeno.frontend.views.cpu.calltracer.actions.UnhideAction;
import com.zendeno.frontend.views.cpu.calltracer.filter.HiddenFilter;
import com.zendeno.frontend.views.cpu.calltracer.rows.CallRow;
import com.zendeno.frontend.views.cpu.calltracer.rows.FilterRow;
import com.zendeno.frontend.views.cpu.calltracer.rows.MethodRow;
import com.zendeno.frontend.views.cpu.calltracer.rows.NameRow;
import com.zendeno.frontend.views.cpu.calltracer.rows.TraceRow;
import com.zendeno.frontend.views.common.StackFrameLoader;
import com.zendeno.frontend.views.common.StackListView;
import com.zendeno.session.AppContext;
import com.zendeno.session.Session;
import com.zendeno.session.SessionEvent;
import com.zendeno.session.export.CommandContext;
import com.zendeno.session.messages.MessageId;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.types.SessionType;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.Callable;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

public class CallTracerView extends FilterProvider<FrontendWindow> implements MessageListener, TraceAware, TraceEventHandler {
    /**
     * View identifier returned by getViewId.
     */
    private static final String VIEW_ID = "zendeno.views.cpu.tracer";

    /**
     * Card names for the start and stop prompts; START_ACTION_ID is also the card shown after a
     * refresh outside snapshot mode.
     */
    private static final String START_ACTION_ID = "startCallTracing";
    private static final String STOP_ACTION_ID = "stopCallTracing";

    static {
        // Makes decoded traces come out as TraceRow instances. collectRows, findFirstVisibleTrace
        // and addRowValues cast entries of traces to TraceRow, so they rely on traces having been
        // built through this factory.
        CallTraceMessage.setTraceFactory(new CallTraceMessage.TraceFactory() {
            @Override
            public CallTrace createTrace() {
                return new TraceRow();
            }
        });
    }

    private ToggleAction startStopAction;
    private DetailsAction detailsAction;
    private UnhideAction unhideAction;
    private TreeTableAction traceActions;

    /**
     * The start prompt is shown while idle and the stop prompt while recording; both trigger
     * startStopAction.
     */
    private ActionPrompt startPrompt, stopPrompt;

    /**
     * Created lazily by getStatusProvider, and only when settings are available.
     */
    private CallTracerSettings statusProvider;
    private TraceTable traceTable;
    private JScrollPane tableScroll;

    /** used to compute displayed times that are relative to the first trace */
    private long firstTraceTime;

    /**
     * Filters whose matching traces are left out of the tree. onRefresh empties the list, hideRow
     * never adds the same filter twice, and the dialog in showHiddenDialog can remove entries.
     */
    private List<HiddenFilter> hiddenFilters;
    /**
     * Raw traces in recorded order. The array is null until a message arrives or a snapshot is
     * loaded, and onRefresh sets it back to null outside snapshot mode. Indexes into this array
     * are also used by segmentStarts and getCallerStack.
     */
    private CallTrace[] traces;
    /**
     * Trace indexes at which segments begin. getCallerStack scans this array from the end for the
     * last entry that is not above a given trace index.
     */
    private int[] segmentStarts;

    private StyledLabel statusLabel;
    /**
     * Export cursor kept between calls of addRowValues; a call with idx 0 resets it.
     */
    private Row currentRow;
    private TracePopupMenu popupMenu;
    private StackListView stackList;
    private JScrollPane stackScroll;
    private DefaultOverlayable stackOverlay;
    /**
     * Set after the local-attach warning has been shown once, so later trace messages for this
     * view do not repeat it.
     */
    private boolean localAttachWarned;

    /**
     * Enables the filter and disables search on the model the base class is built with. The cast
     * assumes the context's model factory produces a ViewModel.
     */
    private static DetailColumn<FrontendWindow> createModel(TracerContext ctx) {
        ViewModel viewModel = (ViewModel) ctx.getModelFactory().createModel();

        viewModel.setFilterEnabled(true);
        viewModel.setSearchEnabled(false);

        return viewModel;
    }

    public CallTracerView(TracerContext ctx) {
        super(ctx, createModel(ctx));

        setTitle("Call Tracer");
    }

    public ToggleAction getStartStopAction() {
        return startStopAction;
    }

    /**
     * Copies the traces into the snapshot only when the start/stop action reports recorded data.
     */
    public void storeTraces(SnapshotData snapshotData) {
        if (startStopAction.hasRecordedData())
            snapshotData.setCallTraces(traces);
    }

    /**
     * Only stores the array; the tree is built later, when onRefresh runs in snapshot mode.
     */
    public void loadTraces(SnapshotData snapshotData) {
        traces = snapshotData.getCallTraces();
    }

    public TraceTable getTraceTable() {
        return traceTable;
    }

    public DetailsAction getDetailsAction() {
        return detailsAction;
    }

    public UnhideAction getUnhideAction() {
        return unhideAction;
    }

    public TreeTableAction getTraceActions() {
        return traceActions;
    }

    @Override
    public String getViewId() {
        return VIEW_ID;
    }

    /**
     * A session event whose name equals the tracer configuration id means that configuration
     * changed. getSessionConfig is null when there is no session, in which case the event is
     * ignored here.
     */
    @Override
    public void handleEvent(SessionEvent event) {
        super.handleEvent(event);

        SessionConfig sessionConfig = getSessionConfig();

        // the event concerns the configuration of this view
        if (sessionConfig != null && event.getName().equals(sessionConfig.getId()))
            traceTable.settingsChanged();
    }

    @Override
    public boolean isVisibleFor(String categoryId) {
        // The view counts as visible only for the "threads" category and only while it is on
        // screen.
        return categoryId.equals("threads") && isShowing();
    }

    @Override
    public void onActivate() {
        super.onActivate();
        activateAction(getExportAction());
    }

    /**
     * Dispatches on the payload type and ignores any other payload. Being synchronized, calls to
     * this method on the same view never overlap.
     */
    @Override
    public synchronized void handleMessage(ProfilerMessage msg) {
        ProfilingData data = msg.getData();
        if (data instanceof CallTraceMessage)
            handleTraceMessage((CallTraceMessage) data);
        else if (data instanceof TraceStatusMessage)
            onTraceStatus((TraceStatusMessage) data);
    }

    /**
     * The two arrays are replaced on the calling thread, while all Swing work is queued for the
     * event dispatch thread. The cap warning fires when the count exactly equals the configured
     * maximum; for example, with a maximum of 100000, exactly 100000 traces trigger it. The
     * local-attach warning is shown only for a live LOCAL_ATTACH session, and only the first time.
     */
    private void handleTraceMessage(CallTraceMessage message) {
        traces = message.getTraces();
        segmentStarts = message.getSegmentStarts();

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                showCard("splitPaneEnabled");

                rebuildTraces();

                if (traces.length == getSessionConfig().getCallTracerConfig().getMaxTraces())
                    FrontendUi.showMessage(CallTracerView.this, "Maximum number of call traces reached",
                            "The maximum number of recorded call traces has been reached.\n" +
                            "You can raise this cap in the view settings.", JOptionPane.WARNING_MESSAGE);
                
                if (!localAttachWarned && !getFrontendWindow().getSessionController().isSnapshotMode() &&
                        getFrontendWindow().getSession().getSessionType() == SessionType.LOCAL_ATTACH) {
                    FrontendUi.showMessage(CallTracerView.this, "Some method exits may be missing",
                            "When using local attach mode, some method exits in the call tracer may be missing.\n\n" +
                            "This limitation concerns methods calls that were in progress at the time of attaching.",
                            JOptionPane.WARNING_MESSAGE, MessageId.CALL_TRACER_ATTACH_WARNING);

                    localAttachWarned = true;
                }

                getExportAction().setEnabled(true);
            }
        });
    }

    /**
     * A stop notice does not carry traces; it asks the controller for them, and they come back as
     * a CallTraceMessage through handleMessage.
     */
    private void onTraceStatus(TraceStatusMessage statusMsg) {
        if (statusMsg.isRecordingStopped())
            getFrontendWindow().getSessionController().requestTraces();
    }

    /**
     * Creates the TraceData from the trace array. Preserves the selected nodes between runs.
     */
    private TraceData buildTraceData() {
        Row leaf = null;
        Row selectedRow = null;

        // Keeps the selection across rebuilds. It takes the last selected row, finds its last
        // trace, and moves forward to the first trace that the current filters still show.
        int[] selectedRows = traceTable.getSelectedRows();
        if (selectedRows.length > 0) {
            leaf = traceTable.getRowAt(selectedRows[selectedRows.length - 1]);
            selectedRow = findFirstVisibleTrace(leaf);
        }

        // This must run before the walk-up below, because collectRows sets each trace's parent
        // anew, so the walk climbs the freshly built tree and not the old one.
        List<MethodRow> rows = collectRows();

        // Total of the trace counts of all level-one rows, handed to TraceData.
        int totalCount = 0;
        for (MethodRow row : rows)
            totalCount += row.getTraceCount();

        Row selectedLeaf = null;
        if (selectedRow != null) {
            // walk up from the trace to the level of the previously selected row
            Row temp = selectedRow;
            while (temp.getClass() != leaf.getClass())
                temp = (Row) temp.getParent();

            selectedLeaf = temp;
        }

        return new TraceData(rows, selectedLeaf, totalCount);
    }

    /**
     * Walk through the traces and create the hierarchy
     */
    private List<MethodRow> collectRows() {
        // Rows are grouped by consecutive runs, not globally. Traces from threads 1, 1, 2, 1
        // produce three level-one rows, and within a thread row, a class change followed by a
        // return to the earlier class opens a second row for it. The cursor holds the currently
        // open row at each level.
        List<MethodRow> rows = new ArrayList<MethodRow>();

        TraceCursor cursor = new TraceCursor(traces);

        // Reset here and then taken from the first trace that is not hidden, so relative times
        // start at the first shown trace.
        firstTraceTime = 0;
        for (int i = 0; i < traces.length; i++) {
            cursor.moveTo(i);

            if (isHidden(cursor.current)) {
                continue;
            }

            addRootIfNeeded(rows, cursor);
            extendMethodRow(cursor);

            // Add the trace to the tree.
            // Also "update" the computed properties of the trace hierarchy, such as number of traces, total time.
            ((TraceRow) cursor.current).setParent(cursor.callRow);

            if (cursor.methodRow != null)
                cursor.methodRow.update();

            if (cursor.nameRow != null)
                cursor.nameRow.update();

            if (firstTraceTime == 0)
                firstTraceTime = cursor.current.getTime();
        }
        return rows;
    }

    /**
     * Returns null when the leaf is not found in traces, or when it and every later trace are
     * hidden.
     */
    private TraceRow findFirstVisibleTrace(Row selectedRow) {
        TraceRow leaf = findLeafTrace(selectedRow);

        int idx = indexOfTrace(leaf);
        if (idx == -1) {
            System.err.println("ERROR: method row not found in traces");
            return null;
        }

        for (int i = idx; i < traces.length; i++) {
            CallTrace trace = traces[i];
            if (!isHidden(trace))
                return (TraceRow) trace;
        }

        return null;
    }

    /** traverses the hierarchy to find a TraceRow */
    private TraceRow findLeafTrace(Row selectedRow) {
        // Descends through the last child at each level, so any group row maps to its final trace.
        // Returns null on a group with no children.
        Row temp = selectedRow;
        while (!(temp instanceof TraceRow)) {
            ExpandableRow root = (ExpandableRow) temp;
            int count = root.getChildrenCount();

            if (count == 0) {
                System.err.println("ERROR: method row not found in traces");
                return null;
            }

            temp = (Row) root.getChildAt(count - 1);
        }

        return (TraceRow) temp;
    }

    /** finds the index of a selected trace in the trace array */
    private int indexOfTrace(TraceRow selectedLeaf) {
        // find index on array
        int idx = -1;
        // Compares references, not values, and scans the whole array, so the cost grows with the
        // trace count. Returns -1 when the row is not in the array.
        for (int i = 0; i < traces.length; i++) {
            if (traces[i] == selectedLeaf) {
                idx = i;
                break;
            }
        }

        return idx;
    }

    private boolean isHidden(CallTrace trace) {
        // Returns early without touching the main panel when there are no filters; otherwise the
        // first matching filter hides the trace.
        if (hiddenFilters.size() == 0)
            return false;

        MainPanel mainPanel = getFrontendWindow().getMainPanel();

        for (HiddenFilter filter : hiddenFilters)
            if (filter.matches(trace, mainPanel))
                return true;

        return false;
    }

    private void addRootIfNeeded(List<MethodRow> rows, TraceCursor cursor) {
        // The level-one key is the thread id as a Long, so a new root starts when there is none
        // yet or when the thread differs from the previous shown trace.
        if (cursor.methodRow != null && cursor.current.getThreadId() == cursor.methodRow.getKey().longValue())
            return;

        startRootRow(cursor, rows);
    }

    private void extendMethodRow(TraceCursor cursor) {
        // The first trace after a new root always opens a class row, because startRootRow clears
        // callRow.
        if (cursor.callRow == null) {
            startMethodRow(cursor);
            return;
        }

        MainPanel mainPanel = getFrontendWindow().getMainPanel();

        // look up method info
        long methodId = cursor.current.getMethodId();

        // For an unknown method id, the trace gets no new class row, and collectRows attaches it
        // to whatever callRow the cursor still holds.
        MethodInfo methodInfo = mainPanel.getMethodInfos().get(methodId);
        if (methodInfo == null) {
            System.err.println("ERROR: Unknown method id " + methodId);
            return;
        }

        // Same class as the open row means the trace joins it; any other class opens a new class
        // row.
        if (methodInfo.getClassDescriptor().equals(cursor.callRow.getKey()))
            cursor.callRow.addTrace(cursor.current);    
        else
            startMethodRow(cursor);
    }

    /**
     * Closes the open rows innermost first, class, then package, then thread, before a new thread
     * row starts.
     */
    private void startRootRow(TraceCursor cursor, List<MethodRow> rows) {
        // finish previously started rows
        if (cursor.callRow != null)
            cursor.callRow.finish();

        if (cursor.nameRow != null)
            cursor.nameRow.finish();

        if (cursor.methodRow != null)
            cursor.methodRow.finish();

        // create new level 1 row
        CallTrace trace = cursor.current;
        cursor.methodRow = new MethodRow(trace.getThreadId(), trace.getTime(), this);

        rows.add(cursor.methodRow);

        // reset sublevels
        cursor.nameRow = null;
        cursor.callRow = null;
    }

    private void startMethodRow(TraceCursor cursor) {
        // look up method info
        CallTrace trace = cursor.current;

        MainPanel mainPanel = getFrontendWindow().getMainPanel();

        long methodId = trace.getMethodId();
        // On an unknown id, the cursor keeps its previous class and package rows.
        MethodInfo methodInfo = mainPanel.getMethodInfos().get(methodId);

        if (methodInfo == null) {
            System.err.println("ERROR: Unknown method id " + methodId);
            return;
        }

        // finish previously started row
        if (cursor.callRow != null)
            cursor.callRow.finish();

        if (cursor.nameRow != null)
            cursor.nameRow.finish();

        ClassDescriptor classDesc = methodInfo.getClassDescriptor();
        // The class row keeps the trace array and the cursor index, so it knows where in traces
        // its run begins.
        cursor.callRow = new CallRow(classDesc, cursor.traces, cursor.index, trace.getTime());

        // This may keep the current package row or replace it, so the class row is added only
        // after the package row is settled.
        ensureNameRow(classDesc, cursor);

        if (cursor.nameRow != null)
            cursor.nameRow.addChild(cursor.callRow);
    }

    private void ensureNameRow(ClassDescriptor classDesc, TraceCursor cursor) {
        MainPanel mainPanel = getFrontendWindow().getMainPanel();

        // look up package descriptor
        Long pkgId = classDesc.getPackageId();

        // The package descriptor is looked up in the same method-info map, using the package id as
        // the key, and its method name is used as the package name. An unknown id leaves nameRow
        // unchanged.
        MethodInfo methodInfo = mainPanel.getMethodInfos().get(pkgId);
        if (methodInfo == null) {
            System.err.println("ERROR: Unknown package id " + pkgId);
            return;
        }

        String pkg = methodInfo.getMethodName();
        // start a new package row when the package changes
        if (cursor.nameRow == null || !cursor.nameRow.getKey().equals(pkg)) {
            cursor.nameRow = new NameRow(pkg, cursor.current.getTime());

            // attach the package row to the current level 1 row if there is one
            if (cursor.methodRow != null)
                cursor.methodRow.addChild(cursor.nameRow);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // Every refresh drops all hidden filters, so hidden elements do not survive a refresh.
        hiddenFilters.clear();

        SessionController controller = getFrontendWindow().getSessionController();

        boolean snapMode = controller.isSnapshotMode();
        // In snapshot mode with traces already loaded, the tree is built directly on this thread
        // rather than through WaitRunner. Without traces, the request is answered later through
        // handleMessage.
        if (snapMode) {
            if (traces != null) {
                controller.requestClassList();
                controller.refreshViews();

                showCard("splitPaneEnabled");

                traceTable.setTraceData(buildTraceData());
                updateStatusLabel();
            } else {
                controller.requestTraces();
            }
        } else {
            // In live mode, earlier traces are discarded and the start prompt is shown until
            // recording begins.
            showCard(START_ACTION_ID);
            traces = null;

            traceTable.clear();
        }

        // Recording can only be started in a live session.
        startStopAction.setEnabled(!snapMode);
        traceTable.updateState();
    }

    @Override
    public void onDeactivate() {
        super.onDeactivate();

        // Leaving the view resets the recording toggle and empties the table.
        startStopAction.reset();
        traceTable.clear();
    }

    @Override
    public void disableActions() {
        super.disableActions();
        startStopAction.setEnabled(false);
        startStopAction.setToggled(false);
    }

    public void hideRow(Row row) {
        // The row must be a FilterRow or the cast fails. This method only records the filter and
        // does not rebuild the tree.
        HiddenFilter filter = ((FilterRow) row).getFilter();

        if (!hiddenFilters.contains(filter))
            hiddenFilters.add(filter);
    }

    public void showHiddenDialog() {
        HiddenElementsDialog dialog = new HiddenElementsDialog(getParentWindow(), this);
        dialog.setFilters(hiddenFilters);
        dialog.setVisible(true);
        // A cancelled dialog leaves the filters unchanged; otherwise the removed filters are
        // dropped and the tree is rebuilt.
        if (dialog.isCancelled())
            return;

        hiddenFilters.removeAll(dialog.getRemovedFilters());
        rebuildTraces();
    }

    private long[] getCallerStack(int idx) {
        // Returns null when no segment information exists, and an empty array when the trace has
        // no callers.
        if (segmentStarts == null || segmentStarts.length == 0)
            return null;

        // simulate a call stack until to the current trace
        Stack<Long> stack = new Stack<Long>();

        // Thread id of the selected trace; only traces of that thread take part in the replay.
        long selectedTemplate = traces[idx].getThreadId();

        int segmentStart = 0;
        // The replay starts at the last segment start at or before idx, or at 0 when every start
        // is after it.
        for (int i = segmentStarts.length - 1; i >= 0; i--) {
            if (segmentStarts[i] <= idx) {
                segmentStart = segmentStarts[i];
                break;
            }
        }

        // Earlier traces push their method id on entry and pop it on exit, but only when the id
        // matches the top of the stack. The selected trace itself counts only when it is an exit,
        // which pops its own entry. Example: on one thread, enter A, enter B, exit B, enter C,
        // with idx at C: A and B are pushed, B is popped, and C is skipped, giving [A].
        for (int i = segmentStart; i <= idx; i++) {
            CallTrace trace = traces[i];

            if (trace.getThreadId() == selectedTemplate) {
                if (i < idx || trace.isExit()) {
                    if (trace.isExit()) {
                        if (!stack.isEmpty() && trace.getMethodId() == stack.peek())
                            stack.pop();
                    } else {
                        stack.push(trace.getMethodId());
                    }
                }
            }
        }

        // reverse elements in the stack
        long[] invocationIds = new long[stack.size()];
        int idx2 = 0;
        // Stack iterates from bottom to top, and each id is written from the end of the array, so
        // the innermost caller comes first. For a stack of A then B, the result is [B, A].
        for (Long id : stack)
            invocationIds[invocationIds.length - 1 - idx2++] = id;

        return invocationIds;
    }

    @Override
    public SettingsView getStatusProvider() {
        // Stays null while settings are unavailable, and creation is retried on the next call.
        if (statusProvider == null) {
            if (isSettingsAvailable())
                statusProvider = new CallTracerSettings(getFrontendWindow());
        }

        return statusProvider;
    }

    /** The settings changed: the traces are shown with them. */
    @Override
    public void applySettings() {
        // Re-evaluates the table after the base class has applied the settings.
        super.applySettings();
        traceTable.settingsChanged();
    }

    @Override
    protected void createActions() {
        super.createActions();

        // The table is created here because the details and tree actions take it, and initFields
        // needs startStopAction for its prompts; so this method must run before initFields.
        startStopAction = new ToggleAction(this);
        traceTable = new TraceTable(this);
        detailsAction = new DetailsAction(traceTable);
        unhideAction = new UnhideAction(this);
        traceActions = new TreeTableAction(traceTable);
    }

    @Override
    protected void initFields() {
        super.initFields();

        startPrompt = new ActionPrompt(this, startStopAction, "Press", "to start call tracing");
        stopPrompt = new ActionPrompt(this, startStopAction, "Call traces are being recorded. Press",
                "to stop call tracing and show the recorded data.");

        // Created here with an empty list; hiddenFilters must exist before any build, since
        // isHidden reads it.
        hiddenFilters = new ArrayList<HiddenFilter>();
        statusLabel = new StyledLabel(" ");
        popupMenu = new TracePopupMenu(this);
        stackList = new StackListView(getFrontendWindow());
        stackList.setModel(new DefaultListModel());
        stackScroll = stackList.getScrollPane();

        // The placeholder covers the stack list until a trace row is selected; refreshCallerList
        // toggles it.
        stackOverlay = new DefaultOverlayable(stackScroll);
        JLabel placeholderLabel = new JLabel("Please select a method trace to view the stack trace");
        placeholderLabel.setEnabled(false);
        stackOverlay.addOverlayComponent(placeholderLabel, 0);
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        addCard(startPrompt, START_ACTION_ID);
        addCard(stopPrompt, STOP_ACTION_ID);

        // registerListeners attaches the popup listener to this scroll pane's viewport, so the
        // pane must exist by then.
        tableScroll = new JScrollPane(traceTable);
        tableScroll.setBorder(null);
        SwingStyles.styleScrollPane(tableScroll);

        JPanel contentPanel = getContentPanel();
        contentPanel.add(tableScroll, BorderLayout.CENTER);
        contentPanel.add(createToolbar(), BorderLayout.NORTH);

        // The detail panel holds only the caller stack, with its overlay.
        JPanel stackPanel = getDetailPanel();
        stackPanel.setLayout(new BorderLayout());
        stackPanel.add(stackOverlay);

        finishLayout();
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    private JPanel createToolbar() {
        JPanel panel = new JPanel(new MigLayout(SwingStyles.layoutInsets(SwingStyles.InsetSide.TOP)));
        panel.add(statusLabel);

        return panel;
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        SessionController controller = getFrontendWindow().getSessionController();
        // Both message types go to handleMessage: traces fill the table, and status notices may
        // request them.
        controller.addMessageListener(CallTraceMessage.class, this);
        controller.addMessageListener(TraceStatusMessage.class, this);

        MouseListener mouseListener = createPopupListener(traceTable);
        traceTable.addMouseListener(mouseListener);
        // Listening on the viewport as well lets a popup open on the empty area below the last
        // row.
        tableScroll.getViewport().addMouseListener(mouseListener);
    }

    private MouseListener createPopupListener(final JTable table) {
        return new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                handlePopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                handlePopup(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                handlePopup(e);
            }

            private void handlePopup(MouseEvent e) {
                if (!e.isPopupTrigger())
                    return;

                int x = e.getX();
                int y = e.getY();

                if (!table.isShowing())
                    return;

                // Right-clicking a row makes it the only selection before the menu opens; a click
                // outside any row keeps the current selection.
                int row = table.rowAtPoint(new Point(x, y));
                if (row > -1) {
                    table.clearSelection();
                    table.getSelectionModel().setSelectionInterval(row, row);
                }

                popupMenu.show(table, x, y);
            }
        };
    }

    @Override
    protected void addBarComponents(MenuBuilder bar) {
        super.addBarComponents(bar);

        // The toolbar holds the recording toggle, the detail and unhide actions, and
        // expand/collapse; the panel menu below adds navigation and grouping.
        bar.addAction(startStopAction, MenuBuilder.GROUP_RECORDING);
        bar.addSeparator(MenuBuilder.GROUP_RECORDING);
        bar.addAction(detailsAction, MenuBuilder.GROUP_VIEW);
        bar.addAction(unhideAction, MenuBuilder.GROUP_VIEW);
        bar.addSeparator(MenuBuilder.GROUP_VIEW);
        bar.addAction(traceTable.getExpandAllAction(), MenuBuilder.GROUP_VIEW);
        bar.addAction(traceTable.getCollapseAllAction(), MenuBuilder.GROUP_VIEW);
    }

    @Override
    protected void addPanelComponents(MenuBuilder panel) {
        super.addPanelComponents(panel);

        panel.addAction(startStopAction, MenuBuilder.SECTION_RECORDING);
        panel.addSeparator(MenuBuilder.SECTION_RECORDING);

        panel.addAction(detailsAction, MenuBuilder.SECTION_VIEW);
        panel.addAction(unhideAction, MenuBuilder.SECTION_VIEW);
        panel.addSeparator(MenuBuilder.SECTION_VIEW);
        panel.addAction(traceTable.getPreviousTraceAction(), MenuBuilder.SECTION_VIEW);
        panel.addAction(traceTable.getNextTraceAction(), MenuBuilder.SECTION_VIEW);

        // The panel menu adds trace navigation, the three grouping modes, tree actions and export
        // on top of the toolbar set.
        panel.addSeparator(MenuBuilder.SECTION_VIEW);
        panel.addSeparator(MenuBuilder.SECTION_VIEW);
        panel.addAction(traceTable.getExpandAllAction(), MenuBuilder.SECTION_VIEW);
        panel.addAction(traceTable.getCollapseAllAction(), MenuBuilder.SECTION_VIEW);
        panel.addSeparator(MenuBuilder.SECTION_VIEW);
        panel.addAction(traceTable.getGroupByThreadAction(), MenuBuilder.SECTION_VIEW);
        panel.addAction(traceTable.getGroupByPackageAction(), MenuBuilder.SECTION_VIEW);
        panel.addAction(traceTable.getGroupByClassAction(), MenuBuilder.SECTION_VIEW);
        panel.addSeparator(MenuBuilder.SECTION_VIEW);

        panel.addAction(traceActions, MenuBuilder.SECTION_GENERAL);
        panel.addSeparator(MenuBuilder.SECTION_GENERAL);
        panel.addAction(getExportAction(), MenuBuilder.SECTION_GENERAL);

        panel.addSeparator(MenuBuilder.SECTION_GENERAL);
    }

    public SessionConfig getSessionConfig() {
        Session session = getFrontendWindow().getSession();
        // Null when no session exists; callers such as setRecording dereference the result, so
        // they need a session.
        return session == null ? null : session.getTracerConfig();
    }

    public void setRecording(boolean recording) {
        // Starting shows the stop prompt and clears old rows; stopping leaves the card alone,
        // because the traces arrive later via handleMessage.
        if (recording) {
            showCard(STOP_ACTION_ID);
            traceTable.clear();
        }

        traceTable.updateState();

        SessionConfig config = getSessionConfig();
        // Passes the configured trace options and the trace cap to the controller; the cap is the
        // same value handleMessage compares against.
        getFrontendWindow().getSessionController().setTraceRecord(recording, config.getTraceOptions(), config.getCallTracerConfig().getMaxTraces());
    }

    public boolean isSplitPaneEnabled() {
        // The table-with-stack layout counts as enabled only while the "splitPaneEnabled" card is
        // showing.
        return getCurrentCard().equals("splitPaneEnabled");
    }

    public long getFirstTraceTime() {
        return firstTraceTime;
    }

    public void refreshCallerList() {
        boolean splitPaneEnabled = isSplitPaneEnabled();

        // The stack is computed only for a selected TraceRow while the table card is showing;
        // group rows leave the list empty and the placeholder visible.
        int selected = traceTable.getSelectedRow();
        boolean itemSelected = splitPaneEnabled && selected > -1;

        boolean isTraceRow = itemSelected && traceTable.getRowAt(selected) instanceof TraceRow;

        DefaultListModel model = (DefaultListModel) stackList.getModel();
        model.clear();

        model = (DefaultListModel) stackList.getModel();
        model.clear();

        if (isTraceRow) {
            // A null result means there is no segment information; an empty array is shown as a
            // top-level call.
            long[] invocationIds = getCallerStack(indexOfTrace((TraceRow) traceTable.getRowAt(selected)));
            if (invocationIds != null) {
                if (invocationIds.length == 0) {
                    model.addElement("<top level call>");
                } else {
                    MainPanel mainPanel = getFrontendWindow().getMainPanel();
                    StackFrameLoader.fillModel(mainPanel, model, invocationIds);
                }
            } else {
                System.out.println("not found");
            }
        }

        // Details works for any selected row; unhide needs at least one hidden filter.
        detailsAction.setEnabled(itemSelected);
        unhideAction.setEnabled(splitPaneEnabled && hiddenFilters.size() > 0);
        stackOverlay.setOverlayVisible(!isTraceRow);
    }

    public void rebuildTraces() {
        TraceData data;

        // Builds synchronously while a controller dialog is open or in dev mode; otherwise it
        // builds under WaitRunner with a progress message on the parent window.
        if (getFrontendWindow().getSessionController().isDialogVisible() || FrontendApplication.getInstance().isDevMode()) {
            data = buildTraceData();
        } else {
            data = WaitRunner.callQuietly(new Callable<TraceData>() {
                public TraceData buildTraces() {
                    return buildTraceData();
                }

                @Override
                public TraceData call() throws Exception {
                    return buildTraces();
                }
            }, "Building traces ...", getParentWindow());
        }

        traceTable.setTraceData(data);

        updateStatusLabel();
    }

    private void updateStatusLabel() {
        // Builds styled-label markup in which {text:bold} marks bold runs. For example, 40 shown
        // out of 120 with 2 filters gives "40 of 120 traces, 2 hidden elements", with the numbers
        // in bold.
        StringBuilder sb = new StringBuilder();

        sb.append("{").append(traceTable.getDisplayedTraceCount()).append(":bold}");

        // The total appears only while filters are active, when the shown count can differ from
        // it.
        if (hiddenFilters.size() > 0)
            sb.append(" of ").append("{").append(traces.length).append(":bold}");

        sb.append(" traces");

        sb.append(", ");

        sb.append("{").append(hiddenFilters.size()).append(":bold}");
        sb.append(" hidden elements");

        statusLabel.clearStyleRanges();
        StyledLabelBuilder.setStyledText(statusLabel, sb.toString());
    }

    @Override
    protected OptionsDialog<? extends FilterProvider> createOptionsDialog(Window window) {
        return TraceOptions.create(window, this);
    }

    @Override
    protected boolean supportsExportFormat(CommandContext cmd) {
        // Adds CSV to whatever formats the base class supports.
        return super.supportsExportFormat(cmd) || cmd == CommandContext.CSV;
    }

    private boolean isCallTracingEnabled() {
        // Reads the export-all-rows setting, which decides in writeRows whether the model tree or
        // only the table's rows are exported.
        return AppContext.getInstance().getGeneralSettings().getExportSettings().isExportAllRows();
    }

    @Override
    protected void addSummaryItems(List<InfoRow> rows) {
        super.addSummaryItems(rows);
        // The trace count reads traces.length, so it needs traces to be loaded.
        rows.add(new InfoRow("Trace count", String.valueOf(traces.length)));
        rows.add(new InfoRow("Displayed trace count", String.valueOf(traceTable.getDisplayedTraceCount())));
        rows.add(new InfoRow("Hidden elements", String.valueOf(hiddenFilters.size())));
    }

    @Override
    protected boolean writeHtml(PrintWriter pw, File reportFolder) {
        // Each tree row becomes one HTML table row inside this table.
        pw.print("<table class=\"monitor\" border=\"0\" cellpadding=\"0\">\n");
        writeRows(pw, reportFolder);
        pw.print("</table>\n");

        return true;
    }

    protected void writeRows(PrintWriter pw, File reportFolder) {
        TraceHtmlWriter writer = new TraceHtmlWriter(getTraceTable().getColumnModel().getColumnCount());
        // With the setting on, rows come from the model's root through TreeRowUtil.next; otherwise
        // only the rows the table currently reports are written.
        if (isCallTracingEnabled()) {
            RootExpandableRow root = ((TreeTableModel)traceTable.getModel()).getRoot();
            Row currentRow = TreeRowUtil.next(root);

            while (currentRow != null) {
                writeRow(pw, reportFolder, currentRow, writer);
                currentRow = TreeRowUtil.next(currentRow);
            }
        } else {
            int rows = traceTable.getRowCount();
            for (int i = 0; i < rows; i++) {
                Row row = traceTable.getRowAt(i);
                writeRow(pw, reportFolder, row, writer);
            }

        }
    }

    private void writeRow(PrintWriter pw, File reportFolder, Row row, TraceHtmlWriter writer) {
        pw.print("<tr>");
         int colCount = getTraceTable().getColumnModel().getColumnCount();
         for (int col = 0; col < colCount; col++) {
             // A trace row's first cell spans two columns, so its second column is skipped to keep
             // the row's width.
             if (row instanceof TraceRow) {
                 if (col == 0)
                     writer.setColspan(2);
                 else if (col == 1)
                     continue;
             }

             Object value = row.getValueAt(col);
             // Renderers are taken for row 0 of each column. A tree renderer is unwrapped to its
             // inner renderer, and the row's level is passed on for indentation; other cells use
             // level 1.
             TableCellRenderer renderer = traceTable.getCellRenderer(0, col);
             int level = 1;

             if (renderer instanceof TreeTableCellRenderer) {
                 renderer = ((TreeTableCellRenderer) renderer).getActualCellRenderer();
                 level = row.getLevel();
             }
             JComponent component = (JComponent) renderer.getTableCellRendererComponent(traceTable, value, false, false, 0, col);

             // Labels and panels are converted by the writer; any other component becomes an empty
             // cell.
             if (component instanceof JLabel)
                 writer.writeLabel((JLabel) component, pw, reportFolder, level);
             else if (component instanceof JPanel)
                 writer.writePanel((JPanel)component, pw, reportFolder);
             else 
                 pw.print("<td>&nbsp;</td>");
         }

        pw.print("</tr>\n");
    }

    @Override
    protected void addColumnHeaders(List<String> header) {
        // Column order must match the four values added per row in addRowValues.
        header.add("Thread");
        header.add("Method");
        header.add("Exit");
        header.add("Time (microseconds)");
    }

    @Override
    protected boolean addRowValues(int idx, List<String> rowValues) {
        // On the first call, the cursor is set to the first row after the root; every call then
        // advances to the next trace row, so group rows are never exported.
        if (idx == 0) {
            currentRow = null;
            RootExpandableRow root = ((TreeTableModel)traceTable.getModel()).getRoot();
            currentRow = TreeRowUtil.next(root);

            if (currentRow == null)
                return false;
        }

        currentRow = traceTable.nextTraceRow(currentRow);
        // No further trace row ends the export.
        if (currentRow == null) {
            return false;
        }

        MainPanel mainPanel = getFrontendWindow().getMainPanel();

        TraceRow traceRow = (TraceRow) currentRow;
        ThreadInfo threadInfo = mainPanel.getMethodStats().get(traceRow.getThreadId());
        // Missing thread or method infos yield placeholder text instead of failing.
        rowValues.add((threadInfo == null) ? "<unknown thread>" : threadInfo.getThreadName());

        StringBuilder methodBuf = new StringBuilder();

        MethodInfo methodInfo = mainPanel.getMethodInfos().get(traceRow.getMethodId());

        if (methodInfo != null)
            MethodFormat.appendMethod(methodBuf, methodInfo.getClassDescriptor(), methodInfo, 0, ElementType.METHOD, true, true, mainPanel);
        else
            methodBuf.append("<unknown method>");

        rowValues.add(methodBuf.toString());

        rowValues.add(String.valueOf(traceRow.isExit()));

        // Times are exported relative to the first shown trace; for example, 1500 with a first
        // time of 1000 gives "500".
        rowValues.add(String.valueOf(traceRow.getTime() - firstTraceTime));

        return true;
    }

    @Override
    public JComponent getMainComponent() {
        return traceTable;
    }

    @Override
    public boolean acceptsEvent(SnapshotLoader.RecordedState state) {
        // The view accepts a recorded state only when it holds call-tracer data; accepts delegates
        // here.
        return state.hasCallTracerData();
    }

    /** The trace event handler's name for {@link #acceptsEvent}. */
    @Override
    public boolean accepts(SnapshotLoader.RecordedState state) {
        return acceptsEvent(state);
    }

    /**
     * Walk state for collectRows: the position in the trace array, the trace at that position, and
     * the currently open row at each of the three grouping levels.
     */
    private class TraceCursor {
        private CallTrace[] traces;
        private CallTrace current;
        private int index = 0;
        private MethodRow methodRow = null;
        private NameRow nameRow = null;
        private CallRow callRow = null;

        public TraceCursor(CallTrace[] traces) {
            this.traces = traces;
        }

        /**
         * Moves to an absolute index; collectRows calls it once per trace, in increasing order.
         */
        public void moveTo(int index) {
            this.index = index;
            current = traces[index];
        }
    }
}
