package com.zendeno.frontend.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Asks the profiled JVM for a new thread dump through the session controller. Starts disabled.
 */
public class ThreadDumpAction extends BaseAction {
    private final FrontendWindow session;

    public ThreadDumpAction(FrontendWindow session) {
        this.session = session;
        putValue(Action.NAME, "Take Thread Dump");
        putValue("toolbarText", "Thread Dump");
        putValue(Action.SMALL_ICON, FrontendUi.emptyIcon);
        putValue(Action.SHORT_DESCRIPTION, "Take a thread dump of the profiled application");
        // Nothing in this class enables it; it stays disabled until enabled from outside.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the request is made here; the action does not wait for the dump.
        session.getSessionController().requestThreadDump(false);
    }
}
