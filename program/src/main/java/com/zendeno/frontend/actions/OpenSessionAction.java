/*
 * Menu action that opens the window's connect dialog so the user can open a profiling session. It
 * is a plain Swing action and is enabled from construction.
 */
package com.zendeno.frontend.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class OpenSessionAction extends AbstractAction {
    private FrontendWindow session;

    public OpenSessionAction(FrontendWindow session) {
        this.session=session;
        putValue(Action.NAME, "Open Session");
        putValue(Action.SMALL_ICON, FrontendUi.emptyIcon);
        putValue(Action.SHORT_DESCRIPTION, "Open a profiling session");
    }

    public void actionPerformed(ActionEvent e) {
        session.showConnectDialog();
    }
}
