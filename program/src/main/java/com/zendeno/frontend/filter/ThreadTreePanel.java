/*
 * Base for call tree views filtered by thread, thread status and aggregation level. The selection
 * from the data source sits above the tree, a filter footer sits below it, and an optional record
 * prompt card replaces the view when the session is not recording and not in snapshot mode.
 * initControls must run before layoutComponents, setElementType, restoreState and bindListeners,
 * because it creates the selection and the footer. The shown thread status is the selection's, or
 * the default before the selection exists. It is copied into the memento when data arrives or the
 * state updates, and pushed back into the selection when a memento is applied.
 */
package com.zendeno.frontend.filter;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.cli.CliOption;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.protocol.requests.FilterSpec;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.detail.ViewFilterPanel;
import com.zendeno.frontend.threads.chooser.ThreadChooserRenderer;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.threads.chooser.ThreadSelection;
import com.zendeno.frontend.threads.chooser.ThreadStatusIcon;
import com.zendeno.frontend.detail.base.panels.ActionPrompt;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.settings2.CpuSettingsView;
import com.zendeno.frontend.views.FrontendContext;
import com.zendeno.frontend.j.TracerContext;
import com.zendeno.frontend.views.common.FilterContextMenu;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.views.cpu.calltree2.SelectionSource;
import com.zendeno.frontend.j.TraceEventHandler;
import com.zendeno.frontend.calltree2.TreeListener;
import com.zendeno.frontend.views.cpu.calltree2.TreeModelBase;
import com.zendeno.frontend.calltree.actions.ResetRootAction;
import com.zendeno.frontend.invocation.hidden.ElementIdentityKey;
import com.zendeno.frontend.views.common.actions.RecordingAction;
import com.zendeno.session.export.CommandContext;
import com.zendeno.model.view.CallNodeSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JTree;

public abstract class ThreadTreePanel extends AbstractCallTreeView implements FilterProvider, TraceEventHandler {
    /**
     * One less than MenuBuilder.START. CallTreeBase puts the recording action and its separator at
     * this level.
     */
    protected static final Integer PREVIOUS_LEVEL = MenuBuilder.START - 1;
    /**
     * Card name of the record prompt, shared by updateControls and layoutComponents.
     */
    private static final String RECORD_NOTICE = "recordNotice";
    // The export options that restoreState reads, by the names the thread selection shows.
    private static final CliOption threadOption = new CliOption("thread", "<name>",
            "Selects the thread by the name the view shows, with \"threadgroup\" its thread group.");
    private static final CliOption threadStatusOption = new CliOption("threadstatus", "<name>",
            "Selects the thread status by the name the view shows.");
    private static final CliOption aggregationOption = new CliOption("aggregation", "<name>",
            "Selects the aggregation level by the name the view shows.");
    /**
     * Created in initControls. Until then getFilter falls back to the default status, while the
     * methods that use the field directly need it to exist.
     */
    private SelectionSource.Selection threadStatusSelector;
    /**
     * Made lazily by getSettingsView, and only once isTreeHelperAvailable allows it.
     */
    private CpuSettingsView treeHelper;
    /**
     * Made by createFooter at the end of initControls and placed south of the content panel when
     * hasSouthPanel is true.
     */
    private ViewFilterPanel footer;
    /**
     * Set only when the view has a recording action. Its presence decides whether updateControls
     * can show the record card.
     */
    private ActionPrompt<FrontendWindow> recordPanel;

    public ThreadTreePanel(FrontendContext window) {
        super(window);
    }

    /** The window of the view's session (getFrontendWindow), as the probe views name it. */
    public FrontendWindow getSession() {
        return getFrontendWindow();
    }

    /** Whether the window's views are paused: they ask for no new data meanwhile. */
    protected boolean isPaused() {
        return getFrontendWindow().getMainPanel().isPaused();
    }

    /** Data of the thread selection arrived (onDataReceived), as the probe views name it. */
    protected void applyThreadSelection(ThreadSelection selection) {
        onDataReceived(selection);
    }

    @Override
    public void onDataChanged(ThreadSelection data) {
    }

    public abstract CallNodeSettings getPrimaryData();

    protected abstract void reloadTree(boolean p0, boolean p1);

    /** Whether the view shows the events of a probe that times them; no probe by default. */
    public boolean isTimedProbe() {
        return false;
    }

    /** The name of the view in exports. */
    public String getExportName() {
        return getClass().getSimpleName();
    }

    /** The section whose data the view shows; the view itself by default. */
    protected FilterSection getDataModel() {
        return this;
    }

    /** The view's own recording action, shown before its tool bar entries; none by default. */
    protected RecordingAction getPrimaryAction() {
        return null;
    }

    protected abstract SelectionSource getDataSource();

    public abstract boolean isInvocationMode();

    public abstract ResetRootAction getResetAction();

    @Override
    public void onViewChanged() {
        // View changes and refreshes both reload the tree with both flags false.
        reloadTree(false, false);
    }

    @Override
    protected MetricType getSortMode() {
        return MetricType.TIME;
    }

    /** The thread status the view shows is its filter's. */
    @Override
    protected ThreadStatus getThreadStatus() {
        return getFilter();
    }

    @Override
    public ThreadStatus getFilter() {
        SelectionSource.Selection selector = getThreadStatusSelector();
        // Before initControls has made the selection, the default status is used, which is RUNNING
        // unless a subclass overrides getDefaultThreadStatus.
        if (selector == null) {
            return getDefaultThreadStatus();
        } else {
            return selector.getThreadStatus();
        }
    }

    @Override
    public void setElementType(ElementType path) {
        // Needs the selection from initControls.
        threadStatusSelector.setElementType(path);
    }

    @Override
    public void updateControls() {
        super.updateControls();
        FrontendWindow window = getFrontendWindow();
        // The record card appears only when the view has a record prompt, the session is not
        // recording, and it is not in snapshot mode. For example, a live session that is not
        // recording, in a view with a recording action, shows the prompt. Every other case shows
        // the enabled card.
        if (recordPanel != null && !window.getSessionConfig().isRecording() && !window.getSessionController().isSnapshotMode()) {
            setCurrentState(RECORD_NOTICE);
        } else {
            setCurrentState("enabled");
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // When the recorder reports "recording" turning true, the panel switches to the enabled card
        // and runs onViewReady.
        if (evt.getPropertyName().equals("recording") && (Boolean) evt.getNewValue()) {
            setCurrentState("enabled");
            onViewReady();
        } else {
            super.propertyChange(evt);
        }
    }

    @Override
    protected boolean isExtended() {
        return true;
    }

    @Override
    protected void onRefresh() {
        reloadTree(false, false);
    }

    protected void onViewReady() {
    }

    @Override
    public void refreshIfShowing() {
        if (isShowing()) {
            refresh();
        }
    }

    @Override
    public void onLayoutChanged() {
        if (isShowing()) {
            refresh();
        }
    }

    @Override
    protected ElementIdentityKey createHiddenNodesDialog() {
        // The hidden-nodes key pairs the measurement with the current thread status.
        return new FilterItem(getMeasurement(), getFilter());
    }

    @Override
    public CpuSettingsView getSettingsView() {
        // Created on the first call once the view is showing. Before that, the method returns
        // null.
        if (treeHelper == null && isTreeHelperAvailable()) {
            treeHelper = createTreeHelper();
        }
        return treeHelper;
    }

    protected abstract CpuSettingsView createTreeHelper();

    /** The settings view is made while the view is showing, as the analyses make theirs. */
    protected boolean isTreeHelperAvailable() {
        return isShowing();
    }

    @Override
    public ElementType getElementType() {
        return getDataSource().getElementType();
    }

    @Override
    protected String getMeasureLabel() {
        return "Self time";
    }

    @Override
    protected String getValueHeader() {
        // The header depends only on the mode, while getFilterName also checks the thread status.
        return isInvocationMode() ? "Invocations" : "Events";
    }

    @Override
    public int getRecordingLevel() {
        return getFrontendWindow().getRecordingLevel();
    }

    @Override
    protected void initControls() {
        // The selection is made before super.initControls. It takes the filter action (none by
        // default), the tree view listener (none here, the view itself in CallTreeBase), the
        // default status and the host settings, and the panel then listens to the data source.
        threadStatusSelector = getDataSource().createSelection(createFilterAction(), getTreeViewListener(), getDefaultThreadStatus(), getSettings());
        getDataSource().addListener(this);
        super.initControls();
        RecordingAction recorder = getPrimaryAction();
        if (recorder != null) {
            recordPanel = new ActionPrompt<FrontendWindow>(this, recorder, "Press", "to record CPU data");
        }
        // The footer is made last, after the superclass controls.
        footer = createFooter();
    }

    protected ViewFilterPanel createFooter() {
        return new FilterContextMenu(getFrontendWindow());
    }

    @Override
    protected ViewFilterPanel getFooter() {
        return footer;
    }

    @Override
    protected void addCliOptions(List<CliOption> result) {
        super.addCliOptions(result);
        result.add(threadOption);
        result.add(threadStatusOption);
        result.add(aggregationOption);
    }

    @Override
    public boolean restoreState(Properties properties, CommandContext context) {
        // Each step returns false at the first option that fails to apply. The main tree gets a
        // new CallTreeModel before any option is applied.
        if (!super.restoreState(properties, context)) {
            return false;
        }
        getTreeHolder().getMainView().getTree().setModel(new CallTreeModel(this));
        // An absent option arrives as null, and the selection decides whether it accepts that.
        String threadStatusSetting = properties.getProperty("threadstatus", null);
        if (!threadStatusSelector.applyThreadStatus(threadStatusSetting)) {
            return false;
        }
        String thread = properties.getProperty("thread", null);
        String threadGroup = properties.getProperty("threadgroup", null);
        // The thread group is passed first, then the thread name.
        if (!threadStatusSelector.applyThread(threadGroup, thread)) {
            return false;
        }
        String aggregation = properties.getProperty("aggregation", null);
        if (!threadStatusSelector.applyAggregation(aggregation)) {
            return false;
        }
        return true;
    }

    protected SelectionSource.Selection getThreadStatusSelector() {
        return threadStatusSelector;
    }

    protected BaseAction createFilterAction() {
        return null;
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        if (recordPanel != null) {
            addCard(recordPanel, RECORD_NOTICE);
        }
        JPanel outer = getContentPanel();
        // The selection goes north and the footer south, each unless a subclass turns it off.
        if (hasNorthPanel()) {
            outer.add(threadStatusSelector, BorderLayout.NORTH);
        }
        if (hasSouthPanel()) {
            outer.add(footer, BorderLayout.SOUTH);
        }
    }

    protected boolean hasNorthPanel() {
        return true;
    }

    protected boolean hasSouthPanel() {
        return true;
    }

    @Override
    protected void addLayoutEntries(MenuBuilder createComponentGroup) {
        super.addLayoutEntries(createComponentGroup);
        // A separator one slot after the middle group, where ThreadTreeColumns places its own.
        createComponentGroup.addSeparator(MenuBuilder.MIDDLE + 1);
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    protected void addRecorderListener() {
        super.addRecorderListener();
        RecordingAction recorder = getPrimaryAction();
        if (recorder != null) {
            // The panel listens to the recording action, so propertyChange can switch to the
            // enabled card when recording starts.
            recorder.addPropertyChangeListener(this);
        }
    }

    @Override
    protected void addSummaryItems(List<InfoRow> rows) {
        super.addSummaryItems(rows);
        Object selection = getDataSource().getThreadSelection();
        ThreadStatus status = getFilter();
        ElementType mode = getDataSource().getElementType();
        // The summary's status icon is drawn in black for the current status.
        ThreadStatusIcon statusIcon = new ThreadStatusIcon(null, Color.BLACK);
        statusIcon.setStatus(status);
        // The summary adds three rows: thread selection, thread status and aggregation level.
        rows.add(new InfoRow("Thread selection", ThreadChooserRenderer.getLabel(selection), ThreadChooserRenderer.getIcon(selection)));
        rows.add(new InfoRow("Thread status", status.getLabel(), statusIcon));
        rows.add(new InfoRow("Aggregation level", mode.getLabel()));
    }

    public SelectionSource.Listener getTreeViewListener() {
        return null;
    }

    @Override
    public TreeModelBase getTreeNodeFilter(JTree treeComponent) {
        return new ThreadTreeModel(this, treeComponent);
    }

    @Override
    protected ThreadTimeMemento createState() {
        return new ThreadTimeMemento(this);
    }

    @Override
    public ThreadTimeMemento getState() {
        return (ThreadTimeMemento) super.getState();
    }

    @Override
    public void onDataReceived(ThreadSelection data) {
        super.onDataReceived(data);
        // The status is read after the superclass has processed the data, so the memento gets the
        // selection's current status.
        getState().setThreadStatus(getFilter());
    }

    @Override
    public void updateState() {
        super.updateState();
        getState().setThreadStatus(getFilter());
    }

    @Override
    protected void onProfileLoaded(ThreadSelection selection) {
        super.onProfileLoaded(selection);
        // The new profile's thread selection is passed on to the selector.
        threadStatusSelector.setThreadSelection(selection);
    }

    @Override
    protected void applyState(TreeListener state) {
        super.applyState(state);
        // The memento's thread status is pushed back into the selector. The cast assumes the
        // memento came from createState.
        threadStatusSelector.setThreadStatus(((ThreadTimeMemento) state).getThreadStatus());
    }

    @Override
    protected void applySummary(TreeListener state) {
        super.applySummary(state);
        // Unlike onDataReceived, this writes the filter options and the thread status into the
        // memento directly, bypassing applyChange.
        state.setFilterOptions(getFilterOptions());
        ((ThreadTimeMemento) state).restoreThreadStatus(getFilter());
    }

    @Override
    public void setNodeId(Long value) {
        // Showing a node is delegated to the tracer context service.
        getFrontendContext().getService(TracerContext.class).showNode(value);
    }

    @Override
    public String getFilterName() {
        // "inv." appears only when the view counts invocations and the status has invocation
        // counts. For example, an invocation view whose status has no counts still shows "evt.".
        if (isInvocationMode() && getFilter().hasInvocationCounts()) {
            return "inv.";
        } else {
            return "evt.";
        }
    }

    public ThreadStatus getDefaultThreadStatus() {
        return ThreadStatus.RUNNING;
    }

    /**
     * Copies the expand-all action's merge state and the current search filter into the spec and
     * returns the same object, so calls can be chained.
     */
    protected <T extends FilterSpec> T applyDefaults(T filterSpec) {
        filterSpec.setExpandState(getExpandAllAction().getMergeState());
        filterSpec.setSearchFilter(getSearchFilter());
        return filterSpec;
    }

    /**
     * Registers the panel with the session controller as a view listener and a message listener,
     * and attaches the panel and its selection to the data source. The cast needs a subclass that
     * implements MessageListener.
     */
    protected void bindListeners() {
        SessionController controller = getFrontendWindow().getSessionController();
        controller.addViewListener(this);
        controller.addMessageListener((MessageListener) this);
        SelectionSource dataSource = getDataSource();
        dataSource.attachView(this);
        dataSource.attachSelection(getThreadStatusSelector());
    }

    /**
     * Needs the footer and the selection from initControls.
     */
    protected void setWhiteBackground() {
        setBackground(Color.WHITE);
        getFooter().setBackground(Color.WHITE);
        getThreadStatusSelector().setBackground(Color.WHITE);
    }
}
