package com.zendeno.frontend.base.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.config.SessionConfigDialog;
import com.zendeno.frontend.dialogs.transfer.ImportSettingsDialog;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * Makes a new session: its settings dialog opens on a new session with the next free id; on OK the
 * session is saved with the others and opened, in this window if it is a session window, else in a
 * new one.
 */
public class NewSessionAction extends BaseAction {
    private final DialogHost host;

    public NewSessionAction(DialogHost host) {
        this.host = host;
        putValue(NAME, "New Session");
        putValue("toolbarText", "New Session");
        putValue(SMALL_ICON, FrontendUi.emptyIcon);
        putValue(SHORT_DESCRIPTION, "Configure a new session and start it");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        List<SessionConfig> sessions = AppContext.getInstance().getSessions();
        SessionConfig session = new SessionConfig();
        // The id comes from the existing sessions, so it does not clash with a saved one.
        session.setId(String.valueOf(ImportSettingsDialog.nextId(sessions)));
        SessionConfigDialog dialog = SessionConfigDialog.create(host.getWindow(), host);
        dialog.setSession(session);
        dialog.setVisible(true);
        // A canceled dialog leaves the session list untouched.
        if (dialog.isCanceled()) {
            return;
        }
        // The session is added before commit, so it is among the sessions when the dialog commits.
        sessions.add(session);
        dialog.commit();
        // Only a FrontendWindow can open a session; any other host gets a new window for it.
        FrontendWindow window = host instanceof FrontendWindow ? (FrontendWindow) host : FrontendApplication.getInstance().newWindow(false);
        window.openSession(session);
    }
}
