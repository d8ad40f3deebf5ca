package com.zendeno.frontend.views.monitors.actions;

import com.welneria.framework.gui.CustomFrame;
import com.zendeno.core.snapshot.TraceStatusMessage;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.views.common.actions.RecordingAction;

import javax.swing.Icon;

/**
 * Starts and stops the recording of monitor events (the monitor history and usage statistics) in
 * the session. The monitor views share it; its state follows the agent's status messages.
 */
@SuppressWarnings("serial")
public class MonitorRecordingAction extends RecordingAction {
    private static final Icon RECORD_ICON_SMALL = FrontendUi.loadImage("record_monitors_16.png");
    private static final Icon RECORD_ICON_LARGE = FrontendUi.loadImage("record_monitors_24.png");
    private static final Icon STOP_ICON_SMALL = FrontendUi.loadImage("stop_monitors_16.png");
    private static final Icon STOP_ICON_LARGE = FrontendUi.loadImage("stop_monitors_24.png");

    public MonitorRecordingAction(FrontendWindow window) {
        super(window);
        initialize();
    }

    @Override
    protected void onRecordingChanged(boolean recording, CustomFrame window) {
        // The new state is passed on to the session's controller.
        getWindow().getSessionController().setRecordMonitors(recording);
    }

    /** Takes the state of the recording from a status message of the agent. */
    public void applyTraceStatus(int traceKind, TraceStatusMessage.State status) {
        // A null status shows the recording as stopped. The state is taken from the status alone,
        // whatever the trace kind.
        setRecordingActive(status != null && status.isActive());
    }

    /** Shows the recording as running or not, without starting or stopping it. */
    public void setRecordingActive(boolean active) {
        setRecordingState(active);
    }

    /** A stopped session records nothing. */
    public void onSessionStopped() {
        // Sets only the shown state to stopped.
        setRecordingState(false);
    }

    @Override
    public String getActionKey() {
        return "monitorRecording";
    }

    @Override
    protected String getDataDescription() {
        return "monitor events";
    }

    @Override
    protected String getShortName() {
        return "Monitors";
    }

    @Override
    protected Icon getSmallRecordIcon() {
        return RECORD_ICON_SMALL;
    }

    @Override
    protected Icon getLargeRecordIcon() {
        return RECORD_ICON_LARGE;
    }

    @Override
    protected Icon getSmallStopIcon() {
        return STOP_ICON_SMALL;
    }

    @Override
    protected Icon getLargeStopIcon() {
        return STOP_ICON_LARGE;
    }
}
