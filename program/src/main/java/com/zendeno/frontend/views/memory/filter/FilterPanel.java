package com.zendeno.frontend.views.memory.filter;

import com.welneria.framework.gui.CustomFrame;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.views.common.actions.RecordingAction;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Starts and stops the recording of allocations in the session, as the live memory view offers it
 * (on its placeholder and in the session's recording actions). Active means recording.
 */
@SuppressWarnings("serial")
public class FilterPanel extends RecordingAction {
    private static final Icon RECORD_ICON_SMALL = FrontendUi.loadImage("record_alloc_16.png");
    private static final Icon RECORD_ICON_LARGE = FrontendUi.loadImage("record_alloc_24.png");
    private static final Icon STOP_ICON_SMALL = FrontendUi.loadImage("stop_alloc_16.png");
    private static final Icon STOP_ICON_LARGE = FrontendUi.loadImage("stop_alloc_24.png");

    public FilterPanel(FrontendWindow owner) {
        super(owner);
        // Runs once super(owner) has returned. The icon getters read static fields, which are set
        // when the class is initialized.
        initialize();
    }

    @Override
    protected void onRecordingChanged(boolean recording, CustomFrame window) {
        // A change of the recording state is passed on to the session's controller.
        getWindow().getSessionController().setRecordAlloc(recording);
    }

    public boolean isActive() {
        return isRecording();
    }

    /** Shows the recording as running or not, without starting or stopping it. */
    public void setActive(boolean active) {
        setRecordingState(active);
    }

    /** Whether no allocations were recorded yet. */
    public boolean isEmpty() {
        return !hasRecordedData();
    }

    /** A stopped session has recorded nothing that the action still shows. */
    public void clear() {
        reset();
    }

    /** Shows how many allocations the agent recorded, of the most it records. */
    public void updateTraceStatus(int count, int limit) {
        // Replaces the tool tip. For example, 1200 and 5000 give "Recorded allocations: 1200 of
        // 5000".
        putValue(Action.SHORT_DESCRIPTION, "Recorded allocations: " + count + " of " + limit);
    }

    @Override
    public String getActionKey() {
        // The key by which the session finds this action among its recording actions.
        return "allocationRecording";
    }

    @Override
    protected String getDataDescription() {
        return "allocations";
    }

    @Override
    protected String getShortName() {
        return "Allocations";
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
