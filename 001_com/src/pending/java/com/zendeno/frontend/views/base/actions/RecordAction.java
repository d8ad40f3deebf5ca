package com.zendeno.frontend.views.base.actions;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.CustomFrame;
import com.zendeno.core.model.CommandType;
import com.zendeno.core.model.ProfilingCommand;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.MainPanel;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Starts and stops one recording of a session (a probe's events, say): "Record X" / "Stop X Probe"
 * with the subclass's title, suffix and icons. A start or stop leaves its bookmark on the time
 * lines and says so in the status bar; the subclass makes the change.
 */
@SuppressWarnings("serial")
public abstract class RecordAction extends BaseAction {
    private final FrontendWindow session;
    private boolean recording;

    protected RecordAction(FrontendWindow session) {
        this.session = session;
    }

    public FrontendWindow getSession() {
        return session;
    }

    public boolean isRecording() {
        return recording;
    }

    /** Takes the recording state without starting or stopping anything. */
    public void setRecordingState(boolean recording) {
        boolean old = this.recording;
        this.recording = recording;
        updateRecordingState();
        firePropertyChange("recording", old, recording);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        boolean record = !recording;
        setRecording(record, session.getFrame());
        setRecordingState(record);
        if (session.getSessionController().isConnected() && !session.getSessionController().isSnapshotMode()) {
            CommandType type = getCommandType(record);
            if (type != null) {
                MainPanel mainPanel = session.getMainPanel();
                mainPanel.addItem(new ProfilingCommand(type, mainPanel.getElapsedTime()), mainPanel);
            }
            session.getStatusModel().showStatus(getStatusMessage(record), record ? getRecordIcon() : getStopIcon());
        }
    }

    /** Shows what the action does next: record or stop. */
    protected void updateRecordingState() {
        String title = getTitle() + getTitleSuffix();
        putValue(Action.NAME, (recording ? "Stop " : "Record ") + title);
        putValue(Action.SMALL_ICON, recording ? getStopIcon() : getRecordIcon());
        putValue("largeIcon", recording ? getLargeStopIcon() : getLargeRecordIcon());
        putValue(Action.SHORT_DESCRIPTION, (recording ? "Stop recording " : "Start recording ") + getDescription());
    }

    /** The key under which the session's action manager keeps the action. */
    public abstract String getActionId();

    /** Starts or stops the recording. */
    protected abstract void setRecording(boolean record, CustomFrame currentWindow);

    /** The kind of bookmark a start or stop leaves, null for none. */
    protected abstract CommandType getCommandType(boolean record);

    protected abstract String getStatusMessage(boolean record);

    protected abstract Icon getRecordIcon();

    protected abstract Icon getLargeRecordIcon();

    protected abstract Icon getStopIcon();

    protected abstract Icon getLargeStopIcon();

    protected abstract String getTitle();

    protected abstract String getDescription();

    /** Added to the title in the action's name. */
    protected String getTitleSuffix() {
        return "";
    }
}
