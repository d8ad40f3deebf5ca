package com.zendeno.frontend.views.monitors.usage.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.monitors.views.MonitorHistoryView;

import java.awt.event.ActionEvent;

/**
 * Shows the thread of the monitor event selected in the monitor history in the threads view.
 * Enabled while an event is selected.
 */
@SuppressWarnings("serial")
public class OpenSelectedEntryAction extends BaseAction {
    private final MonitorHistoryView view;

    public OpenSelectedEntryAction(MonitorHistoryView view) {
        super("Show Thread");
        this.view = view;
        putValue(SHORT_DESCRIPTION, "Show the waiting thread of the selected event in the threads view");
        // Starts disabled, since no event is selected when the action is made.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The view decides which entry is selected and how its thread is shown.
        view.openSelectedEntry();
    }
}
