package com.zendeno.frontend.views.cpu.calltracer.actions;

import com.welneria.framework.gui.CustomFrame;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.calltracer.CallTracerView;
import com.zendeno.frontend.views.common.actions.RecordingAction;

import javax.swing.Icon;

/**
 * Starts and stops call tracing. While toggled, traces are recorded; stopping asks the profiled
 * JVM for the traces, and from then on the view has recorded data to store in a snapshot. The
 * session's action manager keeps it as the "callTracer" recording action.
 */
@SuppressWarnings("serial")
public class ToggleAction extends RecordingAction {
    private static final Icon START_ICON = FrontendUi.loadImage("record_16.png");
    private static final Icon STOP_ICON = FrontendUi.loadImage("stop_record_16.png");

    private final CallTracerView view;

    public ToggleAction(CallTracerView view) {
        super(view.getFrontendWindow());
        this.view = view;
        // Runs after view is assigned, because onRecordingChanged dereferences view.
        initialize();
    }

    public boolean isToggled() {
        // "Toggled" is another name for the recording state.
        return isRecording();
    }

    public void setToggled(boolean toggled) {
        setRecordingState(toggled);
    }

    @Override
    protected void onRecordingChanged(boolean recording, CustomFrame window) {
        view.setRecording(recording);
    }

    @Override
    public String getActionKey() {
        // The key under which the action manager keeps this action; it must stay the same.
        return "callTracer";
    }

    @Override
    protected String getDataDescription() {
        return "call traces";
    }

    @Override
    protected String getShortName() {
        return "Call Tracer";
    }

    @Override
    protected Icon getSmallRecordIcon() {
        // The same icon is used for the small and large record sizes.
        return START_ICON;
    }

    @Override
    protected Icon getLargeRecordIcon() {
        return START_ICON;
    }

    @Override
    protected Icon getSmallStopIcon() {
        // The same icon is used for the small and large stop sizes.
        return STOP_ICON;
    }

    @Override
    protected Icon getLargeStopIcon() {
        return STOP_ICON;
    }
}
