/*
 * Toolbar and menu action that asks a MonitorUsageStatisticsView to show details for its current
 * selection. It starts disabled, so whoever owns it has to enable it once something is selected.
 */
package com.zendeno.frontend.contention.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.monitors.statistics.MonitorUsageStatisticsView;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class ShowInMonitorHistoryAction extends BaseAction {
    /**
     * Icons are loaded once per class and shared by every instance of the action.
     */
    private static final Icon smallIcon = FrontendUi.loadImage("monitor_history_16.png");
    private static final Icon largeIcon = FrontendUi.loadImage("monitor_history_24.png");

    private MonitorUsageStatisticsView view;

    public ShowInMonitorHistoryAction(MonitorUsageStatisticsView view) {
        this.view = view;

        putValue(NAME, "Show Selection in Monitor History View");
        putValue(SHORT_DESCRIPTION, "Show the currently selected entry in the monitor history view");
        putValue(SMALL_ICON, smallIcon);
        putValue("largeIcon", largeIcon);
        putValue("toolbarText", new String[] { "Show In", "History" });
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        view.showSelectedDetails();
    }
}
