package com.zendeno.frontend.views.base.actions;

import com.welneria.framework.gui.CustomFrame;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.views.common.actions.RecordingAction;

import javax.swing.Icon;

/**
 * A recording action under the names a probe's recording action gives its parts: the title (and a
 * suffix after it) that follows "Record"/"Stop", the description, the icons, the id under which
 * the session's action manager keeps it, and the message the status line shows when the recording
 * starts or stops.
 */
@SuppressWarnings("serial")
public abstract class RecordAction extends RecordingAction {

    protected RecordAction(FrontendWindow window) {
        super(window);
    }

    /** Starts or stops the recording. */
    protected abstract void setRecording(boolean record, CustomFrame currentWindow);

    /** What the status line shows once the recording started or stopped, null for nothing. */
    protected abstract String getStatusMessage(boolean record);

    public abstract String getActionId();

    protected abstract String getTitle();

    protected abstract String getDescription();

    /** Shown after the title, e.g. " Probe"; none by default. */
    protected String getTitleSuffix() {
        return "";
    }

    protected abstract Icon getRecordIcon();

    protected abstract Icon getStopIcon();

    /** Shows the action as its state and the subclass's names and icons say. */
    public void updateRecordingState() {
        setRecordingState(isRecording());
    }

    @Override
    protected void onRecordingChanged(boolean recording, CustomFrame window) {
        setRecording(recording, window);
        String message = getStatusMessage(recording);
        if (message != null && getWindow() != null) {
            getWindow().getStatusModel().showStatus(message, recording ? getRecordIcon() : getStopIcon());
        }
    }

    @Override
    public String getActionKey() {
        return getActionId();
    }

    @Override
    protected String getShortName() {
        return getTitle() + getTitleSuffix();
    }

    @Override
    protected String getDataDescription() {
        return getDescription();
    }

    @Override
    protected Icon getSmallRecordIcon() {
        return getRecordIcon();
    }

    @Override
    protected Icon getSmallStopIcon() {
        return getStopIcon();
    }
}
