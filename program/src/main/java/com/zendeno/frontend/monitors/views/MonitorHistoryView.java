/*
 * Monitor view for recorded monitor history. A card prompting the user to press the record action
 * is shown until a snapshot with a probe log opens, the record action turns on, or a recorded
 * message arrives; each of these switches to the split pane. Each MonitorHistoryData message is
 * copied into the inherited entries list, retrying while the copy collides with concurrent
 * changes, and is then refreshed. The view also docks a recording settings panel above the stacks,
 * adds an OpenSelectedEntryAction whose enabled state follows the selection, and ties its config
 * handling to the monitor recording settings.
 */
package com.zendeno.frontend.monitors.views;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.core.snapshot.MonitorData;
import com.zendeno.core.snapshot.MonitorHistoryData;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.snapshot.SnapshotLoader;
import com.zendeno.core.monitor.MonitorEvent;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.settings2.UsageTableHistorySettings;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.detail.base.panels.ActionPrompt;
import com.zendeno.frontend.ui.detail.table.TableController;
import com.zendeno.frontend.j.TraceEventHandler;
import com.zendeno.frontend.views.ViewContainer;
import com.zendeno.frontend.j.ViewModel;
import com.zendeno.frontend.views.common.actions.FreezeViewAction;
import com.zendeno.frontend.views.monitors.MonitorSettingsPanel;
import com.zendeno.frontend.views.monitors.actions.MonitorRecordingAction;
import com.zendeno.frontend.views.monitors.threads.ThreadSelectionView;
import com.zendeno.frontend.views.monitors.usage.actions.OpenSelectedEntryAction;
import com.zendeno.session.SessionEvent;
import com.zendeno.session.config.ConfigSection;
import com.zendeno.session.config.MonitorConfig;

import java.beans.PropertyChangeEvent;
import java.util.ConcurrentModificationException;

import javax.swing.JPanel;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

public class MonitorHistoryView extends AbstractMonitorView implements TraceEventHandler {
    private static final String USAGE_TABLE_NAME = "zendeno.views.monitors.usageTableHistory";
    /**
     * Card name for the record prompt; onMonitorEvent compares the visible card against it.
     */
    private static final String RECORD_NOTICE = "recordNotice";

    private ActionPrompt<FrontendWindow> recordButton;
    private OpenSelectedEntryAction owningStackView;
    /**
     * Built lazily by getSettingsView and stays null until shouldCreateSettingsView first returns
     * true.
     */
    private UsageTableHistorySettings historyModel;
    private MonitorSettingsPanel historyControls;

    /**
     * Unlike createStackSource in the base class, this never calls setDynamicFilter.
     */
    private static DetailColumn<FrontendWindow> createHistoryStackSource(ViewContainer frontend) {
        ViewModel viewModel = (ViewModel) frontend.getViewModelFactory().create();
        viewModel.setStacksEnabled(true);
        return viewModel;
    }

    public MonitorHistoryView(ViewContainer frontend) {
        super(frontend, "Monitor History", createHistoryStackSource(frontend));
    }

    @Override
    public String getTableSettingsKey() {
        return USAGE_TABLE_NAME;
    }

    /**
     * Builds a new settings object whenever shouldCreateSettingsView says so; otherwise it returns
     * the last one built, which may still be null.
     */
    @Override
    public SettingsView getSettingsView() {
        if (shouldCreateSettingsView()) {
            historyModel = new UsageTableHistorySettings(getFrontendWindow());
        }
        return historyModel;
    }

    /**
     * Each attempt clears entries first, so a copy cut short by ConcurrentModificationException
     * never leaves partial or duplicate rows. The loop has no attempt limit and ends only when one
     * copy completes.
     */
    @Override
    public void onMonitorEvent(MonitorData monitorEvent) {
        boolean completed = false;
        while (!completed) {
            try {
                entries.clear();
                ((MonitorHistoryData) monitorEvent).copyEvents(entries, false);
                completed = true;
            } catch (ConcurrentModificationException e) {
                // Ignore and try again
            }
        }
        scheduleRefresh();
        
        // Once data is recorded, the record prompt gives way to the split pane. The card switch
        // goes through runOnEventThread instead of being made directly in this handler.
        if (monitorEvent.isRecorded() && getVisibleCard().equals(RECORD_NOTICE)) {
            FrontendUi.runOnEventThread(new Runnable() {
                public void run() {
                    showCard("splitPaneEnabled");
                }
            });
        }
    }

    /**
     * Snapshot sessions that have a probe log load their data at once and show the split pane; any
     * other session starts on the record prompt. Owner details are always switched back on, and
     * the settings panel is re-read.
     */
    @Override
    public void sessionOpened() {
        super.sessionOpened();
        SessionController sessionController = getFrontendWindow().getSessionController();
        setDetailsVisible(true);
        if (sessionController.isSnapshotMode() && sessionController.hasProbeLog()) {
            sessionController.requestClassList();
            sessionController.loadSnapshotData();
            scheduleRefresh();
            showCard("splitPaneEnabled");
        } else {
            showCard(RECORD_NOTICE);
        }
        historyControls.update();
    }

    /**
     * Only a "record" change to true is handled here; a false value and every other property go to
     * the base handler.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("record") && (Boolean) evt.getNewValue()) {
            showCard("splitPaneEnabled");
        } else {
            super.propertyChange(evt);
        }
    }

    public OpenSelectedEntryAction getOwningStackView() {
        return owningStackView;
    }

    /**
     * The owning-stack action follows the same enabled state as the selection actions, without the
     * connection check that the base applies to the filter action.
     */
    @Override
    protected void enableSelectionActions(boolean enabled) {
        super.enableSelectionActions(enabled);
        owningStackView.setEnabled(enabled);
    }

    @Override
    protected void requestData(SessionController sessionController) {
        showLoading();
        sessionController.requestMonitorHistory();
    }

    @Override
    protected String getMonitorTypeKey() {
        return "monitorHistory";
    }

    @Override
    protected Class<? extends ProfilingData> getMonitorEventClass() {
        return MonitorHistoryData.class;
    }

    @Override
    public String getViewId() {
        return "MonitorUsageHistory";
    }

    @Override
    protected void createActions() {
        super.createActions();
        owningStackView = new OpenSelectedEntryAction(this);
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // The record prompt wraps the owner's record action, so the owner must already exist when
        // components are created.
        final MonitorRecordingAction recordSource = getOwner().getRecordAction();
        recordButton = new ActionPrompt<FrontendWindow>(this, recordSource, "Press", "to record monitor events");
        historyControls = new MonitorSettingsPanel(getFrontendWindow());
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Listening to the record action lets propertyChange leave the record prompt as soon as
        // recording is switched on.
        getOwner().getRecordAction().addPropertyChangeListener(this);
    }

    /**
     * Runs after the base layout: the record prompt becomes an extra card, and the settings panel
     * is docked at the top of the detail panel, above the stack grid.
     */
    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        addCard(recordButton, RECORD_NOTICE);
        JPanel panel = new JPanel(new MigLayout("insets 0 3 6 3", "[grow]", "[]"));
        panel.add(historyControls, "align right");
        getDetailPanel().add(panel, "dock north");
    }

    /**
     * Monitor recording section of the session configuration. Its config key filters
     * sessionConfigChanged, and the same section is returned as this view's config section.
     */
    public MonitorConfig getMonitorInfo() {
        return getFrontendWindow().getSessionConfig().getMonitorRecordingSettings();
    }

    @Override
    public void sessionConfigChanged(SessionEvent sessionEvent) {
        super.sessionConfigChanged(sessionEvent);
        // Only changes to the monitor recording section refresh the owner's actions and the
        // settings panel; other config events are handled by the base alone.
        if (sessionEvent.getName().equals(getMonitorInfo().getConfigKey())) {
            getOwner().refreshActions();
            historyControls.update();
        }
    }

    /**
     * The record action is placed at the start and the owning-stack action at the end, both before
     * the base adds its own entries.
     */
    @Override
    protected void fillToolBar(MenuBuilder binder) {
        binder.add(getOwner().getRecordAction(), MenuBuilder.POSITION_START);
        binder.addSeparator(MenuBuilder.POSITION_MIDDLE + 1);
        binder.add(owningStackView, MenuBuilder.POSITION_END);
        super.fillToolBar(binder);
    }

    @Override
    protected void fillMenu(MenuBuilder builder) {
        builder.add(getOwner().getRecordAction(), MenuBuilder.SECTION_MIDDLE);
        super.fillMenu(builder);
        builder.addSeparator(MenuBuilder.SECTION_MIDDLE);
        builder.add(owningStackView, MenuBuilder.SECTION_END);
    }

    @Override
    protected TableController createTableController() {
        return new MonitorHistoryStackView(this);
    }

    /**
     * Jumps from a history row to its thread: the selected event's thread id is selected in the
     * owner's thread selection view, which is then shown. Does nothing when no row is selected.
     */
    public void openSelectedEntry() {
        int selectedRow = getTable().getSelectedRow();
        if (selectedRow < 0) {
            return;
        }

        ViewContainer frontend = getOwner();
        ThreadSelectionView request = frontend.getThreadSelectionView();
        MonitorEvent entry = ((MonitorTableModel) getTableModel()).getRow(selectedRow);
        request.getThreadSelector().selectThread(entry.getThreadId());
        frontend.showView(request);
    }

    /**
     * Selects the given event and scrolls to it; returns false and leaves the selection alone when
     * the table model does not contain it.
     */
    public boolean selectEntry(MonitorEvent entry) {
        int index = ((MonitorTableModel) getTableModel()).indexOf(entry);
        if (index >= 0) {
            JTable table = getTable();
            table.getSelectionModel().setSelectionInterval(index, index);
            table.scrollRectToVisible(table.getCellRect(index, 0, true));
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected FreezeViewAction getMonitorStatistics() {
        return getOwner().getHistoryFreezeAction();
    }

    @Override
    public boolean accepts(SnapshotLoader.RecordedState recordedState) {
        return !recordedState.hasMonitorData();
    }

    @Override
    public ConfigSection getConfigSection() {
        return getMonitorInfo();
    }
}
