package com.zendeno.frontend.config;

import com.welneria.framework.gui.ConfigurableDialog;
import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.CustomFrame;
import com.zendeno.frontend.attach.AttachDialog;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.sessionsettings.LocalAttachSettingsPanel;
import com.zendeno.frontend.sessionsettings.RemoteAttachSettingsPanel;
import com.zendeno.frontend.sessionsettings.SettingsContext;
import com.zendeno.frontend.sessionsettings.SettingsPanel;
import com.zendeno.frontend.sessionsettings.WebStartSettingsPanel;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.types.AttachMode;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The settings dialog of one session: the settings panel of the session's type. OK accepts the
 * input once the panel has validated it; the caller then writes it into the session with commit.
 */
public class SessionConfigDialog extends ConfigurableDialog implements SettingsContext {
    /**
     * Never null where a dialog is opened from some window other than a dialog or a frame, since
     * create then takes the frame from it.
     */
    private final DialogHost mainFrame;
    private final JPanel panelHolder = new JPanel(new BorderLayout());
    private SessionConfig session;
    private SettingsPanel settingsPanel;

    /**
     * A dialog over the given window, a dialog or a frame; over any other window (or none) it opens
     * over the main window's frame.
     */
    public static SessionConfigDialog create(Window parent, DialogHost mainFrame) {
        // A dialog parent is tested first, so the settings open over the dialog they came from.
        // Any other window, or none, falls back to the main window's frame.
        if (parent instanceof CustomDialog) {
            return new SessionConfigDialog((CustomDialog)parent, mainFrame);
        }
        CustomFrame frame = parent instanceof CustomFrame ? (CustomFrame)parent : mainFrame.getFrame();
        return new SessionConfigDialog(frame, mainFrame);
    }

    private SessionConfigDialog(CustomDialog owner, DialogHost mainFrame) {
        super(owner);
        this.mainFrame = mainFrame;
    }

    private SessionConfigDialog(CustomFrame owner, DialogHost mainFrame) {
        super(owner);
        this.mainFrame = mainFrame;
    }

    /** Shows the settings of the session, in the panel of its type. */
    public void setSession(SessionConfig session) {
        this.session = session;
        setTitle("Session Settings [" + session.getName() + "]");
        // Emptying the holder first lets a second setSession replace the previous session's panel
        // instead of adding a second one beside it.
        panelHolder.removeAll();
        switch (session.getSessionType()) {
            case LOCAL_ATTACH:
                settingsPanel = new LocalAttachSettingsPanel(this);
                break;
            case REMOTE_ATTACH:
                settingsPanel = new RemoteAttachSettingsPanel(this);
                break;
            case WEBSTART:
                settingsPanel = new WebStartSettingsPanel(this);
                break;
            default:
                // A type without its own panel leaves null here, which commit, loadControls and
                // apply all test for.
                settingsPanel = null;
        }
        panelHolder.add(settingsPanel != null ? settingsPanel : new JLabel("This session type has no further settings."), BorderLayout.CENTER);
    }

    /** Writes the accepted input into the session and saves the sessions. */
    public void commit() {
        if (settingsPanel != null) {
            settingsPanel.saveSettings(session, true);
        }
        // Saved for every session type, also where there is no panel to write from.
        AppContext.getInstance().save();
    }

    @Override
    protected JComponent getMainComponent() {
        return panelHolder;
    }

    @Override
    protected void loadControls() {
        if (settingsPanel != null) {
            settingsPanel.loadSettings(session);
        }
    }

    @Override
    protected boolean apply() {
        // Without a panel there is nothing to check, so OK always accepts.
        return settingsPanel == null || settingsPanel.validateInput();
    }

    /** A session that attaches has the help of attaching, as the attach dialog. */
    @Override
    protected String getHelpKey() {
        // Before setSession there is no session, and the dialog has no help key.
        return session != null && session.getSessionType().getMode() == AttachMode.ATTACH ? AttachDialog.ATTACH_KEY : null;
    }

    @Override
    protected String getSettingsKey() {
        return "sessionConfig";
    }

    /**
     * The panels take this dialog as their parent, so dialogs they open sit over it.
     */
    public Window getParentWindow() {
        return this;
    }

    public SessionConfig getSession() {
        return session;
    }

    /**
     * The same window as getParentWindow.
     */
    public Window getOwnerDialog() {
        return this;
    }

    public DialogHost getMainFrame() {
        return mainFrame;
    }
}
