package com.zendeno.frontend.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.config.SessionConfigDialog;
import com.zendeno.session.SessionConfig;

import java.awt.event.ActionEvent;

/**
 * "Session Settings": opens the settings dialog of the window's session. Accepted changes are
 * written into the session and saved, and a running session is asked whether to apply them now.
 * A caller can name the tab (and sub-tab) the dialog should open at; the names hold for the next
 * opening only. The dialog in the tree shows the settings of the session's type, which have no tabs.
 */
public class AttachAction extends BaseAction {
    private final FrontendWindow window;
    private String initialTab;
    private String initialSubTab;

    public AttachAction(FrontendWindow window) {
        this.window = window;
        putValue(NAME, "Session Settings");
        putValue(SMALL_ICON, FrontendUi.loadImage("session_settings_16.png"));
        setEnabled(false);
    }

    public void setInitialTab(String initialTab) {
        this.initialTab = initialTab;
    }

    public void setInitialSubTab(String initialSubTab) {
        this.initialSubTab = initialSubTab;
    }

    public String getInitialTab() {
        return initialTab;
    }

    public String getInitialSubTab() {
        return initialSubTab;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SessionConfig session = window.getSessionConfig();
        try {
            if (session == null) {
                return;
            }
            SessionConfigDialog dialog = SessionConfigDialog.create(window.getFrame(), window);
            dialog.setSession(session);
            dialog.setVisible(true);
            if (!dialog.isCanceled()) {
                dialog.commit();
                window.applyProfilingSettings(window.getFrame(), true);
            }
        } finally {
            initialTab = null;
            initialSubTab = null;
        }
    }
}
