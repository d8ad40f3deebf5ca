package com.zendeno.frontend.views.base.actions;

import com.welneria.framework.gui.CustomFrame;
import com.zendeno.core.model.CommandType;
import com.zendeno.core.model.ProfilingCommand;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.views.common.actions.RecordingAction;

import javax.swing.Icon;

/**
 * A recording action (`RecordingAction`, which the window's action manager keeps) under the names
 * a probe's action gives: "Record X" / "Stop X Probe" from its title and suffix, its description and
 * icons. A start or stop leaves its bookmark on the time lines and says so in the status bar; the
 * subclass makes the change.
 */
@SuppressWarnings("serial")
public abstract class RecordAction extends RecordingAction {

    protected RecordAction(FrontendWindow session) {
        super(session);
    }

    public FrontendWindow getSession() {
        return getWindow();
    }

    /** Shows what the action does next: record or stop. */
    protected void updateRecordingState() {
        // Called after the recording state changes, so the action's shown state follows it.
        initialize();
    }

    @Override
    protected void onRecordingChanged(boolean recording, CustomFrame window) {
        // The subclass makes the change first; the bookmark and the status message only follow it.
        setRecording(recording, window);
        FrontendWindow session = getWindow();
        // Bookmarks and status messages are only for a connected live session; disconnected or in
        // snapshot mode, the change is made without them.
        if (session.getSessionController().isConnected() && !session.getSessionController().isSnapshotMode()) {
            CommandType type = getCommandType(recording);
            if (type != null) {
                MainPanel mainPanel = session.getMainPanel();
                // The bookmark is placed at the main panel's current elapsed time.
                mainPanel.addItem(new ProfilingCommand(type, mainPanel.getElapsedTime()), mainPanel);
            }
            // The status message is shown even when no bookmark kind is given; a start shows the
            // record icon, a stop the stop icon.
            session.getStatusModel().showStatus(getStatusMessage(recording), recording ? getRecordIcon() : getStopIcon());
        }
    }

    @Override
    public String getActionKey() {
        // The recording action's key is the id the action manager keeps it under.
        return getActionId();
    }

    @Override
    protected String getDataDescription() {
        return getDescription();
    }

    @Override
    protected String getShortName() {
        // The suffix is appended with no separator, so an empty suffix leaves the title as it is.
        return getTitle() + getTitleSuffix();
    }

    @Override
    protected Icon getSmallRecordIcon() {
        // The small icons are the same icons the status bar shows.
        return getRecordIcon();
    }

    @Override
    protected Icon getSmallStopIcon() {
        return getStopIcon();
    }

    /** The key under which the session's action manager keeps the action. */
    public abstract String getActionId();

    /** Starts or stops the recording. */
    protected abstract void setRecording(boolean record, CustomFrame currentWindow);

    /** The kind of bookmark a start or stop leaves, null for none. */
    @Override
    protected abstract CommandType getCommandType(boolean record);

    protected abstract String getStatusMessage(boolean record);

    protected abstract Icon getRecordIcon();

    protected abstract Icon getStopIcon();

    protected abstract String getTitle();

    protected abstract String getDescription();

    /** Added to the title in the action's name. */
    protected String getTitleSuffix() {
        return "";
    }
}
