package com.zendeno.frontend.sections.common.actions;

import com.welneria.framework.gui.CustomFrame;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.views.common.actions.RecordingAction;

import javax.swing.Icon;

/**
 * A {@link RecordingAction} under the names that the CPU recording action gives its parts: the
 * key, the change, the icons and the short description. The subclass sets its icons up with
 * {@link #updateIcons()} once its fields are loaded.
 */
@SuppressWarnings("serial")
public abstract class RecordAction extends RecordingAction {

    protected RecordAction(FrontendWindow frontend) {
        super(frontend);
    }

    public FrontendWindow getFrontend() {
        return getWindow();
    }

    /** Shows the action's state with the subclass's names and icons. */
    protected void updateIcons() {
        // Left to the subclass instead of the constructor, because the abstract getters below read
        // subclass fields, and those are not set while this constructor runs.
        initialize();
    }

    /** Whether nothing was recorded yet. */
    public boolean isEmpty() {
        // True until something has been recorded.
        return !hasRecordedData();
    }

    /** The key under which the action is registered. */
    public abstract String getRecordingKey();

    /** Starts or stops the recording in the session. */
    protected abstract void applyRecording(boolean selected, CustomFrame modalParent);

    protected abstract Icon getRecordIcon();

    protected abstract Icon getStopIcon();

    protected abstract String getShortDescription();

    @Override
    public String getActionKey() {
        return getRecordingKey();
    }

    @Override
    protected void onRecordingChanged(boolean recording, CustomFrame window) {
        // Passes the new state on with the window that any dialog of the subclass should open
        // over.
        applyRecording(recording, window);
    }

    @Override
    protected String getShortName() {
        return getShortDescription();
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
