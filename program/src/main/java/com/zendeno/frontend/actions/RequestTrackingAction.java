/*
 * Toolbar and menu toggle for request tracking in a profiling window. Each click opens a mode
 * dialog, and the chosen modes are stored in the session config and saved. Only after that does
 * the superclass toggle run, and only when the selected state no longer matches whether tracking
 * can take effect. isTrackingAvailable ties that state to two settings: the profiling mode and the
 * set of request tracking modes.
 */
package com.zendeno.frontend.actions;

import com.welneria.framework.gui.CustomFrame;
import com.zendeno.core.settings.profiling.ProfilingMode;
import com.zendeno.core.model.CommandType;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.RequestTrackingPanel;
import com.zendeno.frontend.views.common.actions.RecordingToggleAction;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class RequestTrackingAction extends RecordingToggleAction {
    public static final Icon requestTrackingIcon=FrontendUi.loadImage("request_tracking_16.png");
    private static final Icon recordSmallIcon=FrontendUi.loadImage("request_tracking_record_16.png");
    private static final Icon recordLargeIcon=FrontendUi.loadImage("request_tracking_record_24.png");
    private static final Icon editSmallIcon=FrontendUi.loadImage("request_tracking_edit_16.png");
    private static final Icon editLargeIcon=FrontendUi.loadImage("request_tracking_edit_24.png");

    /**
     * Created on the first click and reused, so the same panel serves every later click.
     */
    private RequestTrackingPanel dialog;

    public RequestTrackingAction(FrontendWindow session) {
        super(session);
        putValue("commonName", "Request tracking");
        putValue("commonIcon", requestTrackingIcon);

        updateAppearance();
    }

    @Override
    public String getId() {
        return "tracking";
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    protected Icon getEnableSmallIcon() {
        return recordSmallIcon;
    }

    @Override
    protected Icon getEnableLargeIcon() {
        return recordLargeIcon;
    }

    @Override
    protected Icon getDisableSmallIcon() {
        return editSmallIcon;
    }

    @Override
    protected Icon getDisableLargeIcon() {
        return editLargeIcon;
    }

    @Override
    protected CommandType getCommandType(boolean enable) {
        return null;
    }

    @Override
    protected String getEnableName() {
        return "Start Request Tracking";
    }

    @Override
    protected String[] getEnableToolbarText() {
        return new String[] { "Start", "Tracking" };
    }

    @Override
    protected String getEnableDescription() {
        return "Start request tracking";
    }

    @Override
    protected String getDisableName() {
        return "Change Request Tracking";
    }

    @Override
    protected String[] getDisableToolbarText() {
        return new String[] { "Change", "Tracking" };
    }

    @Override
    protected String getDisableDescription() {
        return "Change request tracking";
    }

    public void actionPerformed(ActionEvent e) {
        FrontendWindow session=getSession();
        SessionConfig sc=session.getSessionConfig();
        if (dialog==null) dialog=new RequestTrackingPanel(session.getFrame());
        // If the user does not confirm enabling request tracking, the click ends before the dialog
        // is shown or anything is saved.
        if (!dialog.confirmRequestTrackingEnabled(sc, session.getFrame())) return;

        // The dialog is seeded with the stored modes on every click, so it starts from the config
        // and not from the last, possibly cancelled, selection.
        dialog.setSelectedModes(sc.getRequestTrackingModes());
        dialog.setVisible(true);
        // isCanceled is read as soon as setVisible returns, which relies on the dialog being
        // modal. A cancel leaves both the config and the saved file unchanged.
        if (dialog.isCanceled()) return;

        sc.setRequestTrackingModes(dialog.getSelectedModes());

        // The new modes are written out before any toggle runs.
        AppContext.getInstance().save();

        // Example: sampling mode or an empty mode set makes availability false. If the action is
        // still selected, the superclass toggle runs to flip it; if it is already deselected, the
        // toggle is skipped.
        if (isTrackingAvailable()!=isSelected()) {
            super.actionPerformed(e);
        }
        // Recordings are refreshed after every confirmed dialog, whether or not the toggle ran.
        session.getSessionController().refreshRecordings();

        // Under sampling the settings are kept but have no effect, so the user is warned after
        // saving.
        if (sc.getProfilingMode() == ProfilingMode.SAMPLING) {
            FrontendUi.showMessage(session.getFrame(), "Request tracking not in effect",
                    "Request tracking requires instrumentation. When sampling is active, you can\n" +
                    "change request tracking settings, but they will not have any effect until\nyou switch to instrumentation.",
                    JOptionPane.WARNING_MESSAGE);
        }

    }

    public void refreshState() {
        // Sets the selection purely from the config, without opening the dialog or running the
        // toggle.
        setSelected(isTrackingAvailable());
    }

    private boolean isTrackingAvailable() {
        SessionConfig sc=getSession().getSessionConfig();
        // Tracking counts as available only outside sampling mode and with at least one mode
        // selected.
        return sc.getProfilingMode()!=ProfilingMode.SAMPLING && sc.getRequestTrackingModes().size()>0;
    }

    @Override
    protected void performToggle(boolean enable, CustomFrame parent) {

    }
}
