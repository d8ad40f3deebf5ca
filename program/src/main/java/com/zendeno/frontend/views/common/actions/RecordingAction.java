package com.zendeno.frontend.views.common.actions;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.CustomFrame;
import com.zendeno.core.model.CommandType;
import com.zendeno.frontend.FrontendWindow;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Starts and stops the recording of a kind of data ("Record Tracker" / "Stop Tracker"): the
 * subclass gives the names and icons and reacts to the change.
 */
@SuppressWarnings("serial")
public abstract class RecordingAction extends BaseAction {
    private final FrontendWindow window;
    private boolean recording;
    /**
     * Stays true after recording stops. Only reset clears it.
     */
    private boolean recordedData;

    /**
     * Sets no name or icon. The action has none until initialize runs.
     */
    protected RecordingAction(FrontendWindow window) {
        this.window = window;
    }

    public FrontendWindow getWindow() {
        return window;
    }

    /** Shows the "record" state; subclasses call it once their fields are set. */
    public void initialize() {
        // Not called from the constructor because it reads the subclass's abstract getters, which
        // may rely on fields the subclass has not set yet.
        updateAppearance();
    }

    public boolean isRecording() {
        return recording;
    }

    /** Whether something was recorded since the last reset. */
    public boolean hasRecordedData() {
        return recordedData;
    }

    /** Takes the recording state without starting or stopping anything. */
    public void setRecordingState(boolean recording) {
        boolean old = this.recording;
        this.recording = recording;
        if (recording) {
            // setRecordingState only ever sets this flag, so stopping keeps the fact that
            // something was recorded.
            recordedData = true;
        }
        updateAppearance();
        // Fired after the name and icons change, so listeners see the new appearance.
        firePropertyChange("recording", old, recording);
    }

    public void reset() {
        // setRecordingState never clears the flag, so reset clears it itself.
        recordedData = false;
        setRecordingState(false);
    }

    public void actionPerformed(ActionEvent e) {
        // The state flips first, so onRecordingChanged gets the new state. Without a window, the
        // frame passed is null.
        setRecordingState(!recording);
        onRecordingChanged(recording, window == null ? null : window.getFrame());
    }

    private void updateAppearance() {
        // The name becomes "Record " or "Stop " before the short name. For example, "Tracker"
        // gives "Record Tracker" or "Stop Tracker".
        putValue(Action.NAME, (recording ? "Stop " : "Record ") + getShortName());
        putValue(Action.SMALL_ICON, recording ? getSmallStopIcon() : getSmallRecordIcon());
        putValue("largeIcon", recording ? getLargeStopIcon() : getLargeRecordIcon());
        putValue(Action.SHORT_DESCRIPTION, (recording ? "Stop recording " : "Start recording ") + getDataDescription());
    }

    protected abstract void onRecordingChanged(boolean recording, CustomFrame window);

    /** The kind of bookmark a start or stop leaves, null for none. */
    protected CommandType getCommandType(boolean enable) {
        return null;
    }

    /** The key under which the action is registered. */
    public abstract String getActionKey();

    /** The key under which the session's action manager keeps it. */
    public String getId() {
        return getActionKey();
    }

    protected abstract String getDataDescription();

    protected abstract String getShortName();

    protected abstract Icon getSmallRecordIcon();

    protected abstract Icon getLargeRecordIcon();

    protected abstract Icon getSmallStopIcon();

    protected abstract Icon getLargeStopIcon();
}
