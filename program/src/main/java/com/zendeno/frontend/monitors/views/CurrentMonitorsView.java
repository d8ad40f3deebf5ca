/*
 * Monitor view for the current state of monitors. It requests current monitor data when shown,
 * receives CurrentMonitorData messages, and replaces its row list with each message's events
 * before scheduling a refresh. Its freeze action is the owner's current-view freeze action, and
 * its stack model is built with dynamic filtering turned on.
 */
package com.zendeno.frontend.monitors.views;

import com.zendeno.core.snapshot.CurrentMonitorData;
import com.zendeno.core.snapshot.MonitorData;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.views.ViewContainer;
import com.zendeno.frontend.views.common.actions.FreezeViewAction;
import com.zendeno.session.config.ConfigSection;

public class CurrentMonitorsView extends AbstractMonitorView {
    private static final String USAGE_TABLE_NAME = "zendeno.views.monitors.usageTableCurrent";

    public CurrentMonitorsView(ViewContainer frontend) {
        super(frontend, "Current Monitors", true);
    }

    @Override
    public String getTableSettingsKey() {
        return USAGE_TABLE_NAME;
    }

    @Override
    public String getViewId() {
        return "CurrentMonitorUsage";
    }

    @Override
    protected void requestData(SessionController sessionController) {
        showLoading();
        sessionController.requestMonitorCurrent();
    }

    @Override
    protected String getMonitorTypeKey() {
        return "monitorCurrent";
    }

    @Override
    protected Class<? extends ProfilingData> getMonitorEventClass() {
        return CurrentMonitorData.class;
    }

    @Override
    public ConfigSection getConfigSection() {
        return null;
    }

    /**
     * The message's event list takes the place of the previous rows with no merging; the table is
     * updated later on the event thread.
     */
    @Override
    protected void onMonitorEvent(MonitorData monitorEvent) {
        final CurrentMonitorData statisticsEvent = (CurrentMonitorData) monitorEvent;
        entries = statisticsEvent.getEvents();
        scheduleRefresh();
    }

    @Override
    protected FreezeViewAction getMonitorStatistics() {
        return getOwner().getCurrentFreezeAction();
    }
}
