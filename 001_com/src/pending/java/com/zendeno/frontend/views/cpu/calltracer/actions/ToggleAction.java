package com.zendeno.frontend.views.cpu.calltracer.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.calltracer.CallTracerView;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Starts and stops call tracing. While toggled, traces are recorded; stopping asks the profiled
 * JVM for the traces, and from then on the view has recorded data to store in a snapshot.
 */
@SuppressWarnings("serial")
public class ToggleAction extends BaseAction {
    private static final Icon START_ICON = FrontendUi.loadImage("record_16.png");
    private static final Icon STOP_ICON = FrontendUi.loadImage("stop_record_16.png");

    private final CallTracerView view;
    private boolean toggled;
    private boolean recordedData;

    public ToggleAction(CallTracerView view) {
        this.view = view;
        updateValues();
    }

    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
        updateValues();
    }

    /** Whether a recording was started and stopped in this view since it was last reset. */
    public boolean hasRecordedData() {
        return recordedData;
    }

    /** Forgets the recording state, as when the view is deactivated. */
    public void reset() {
        recordedData = false;
        setToggled(false);
    }

    private void updateValues() {
        putValue(NAME, toggled ? "Stop Tracing" : "Start Tracing");
        putValue(SMALL_ICON, toggled ? STOP_ICON : START_ICON);
        putValue(SHORT_DESCRIPTION, toggled ? "Stop call tracing and show the recorded traces" : "Start call tracing");
        putValue(SELECTED_KEY, Boolean.valueOf(toggled));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        boolean recording = !toggled;
        setToggled(recording);
        if (!recording)
            recordedData = true;
        view.setRecording(recording);
    }
}
