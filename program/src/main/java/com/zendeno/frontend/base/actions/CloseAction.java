package com.zendeno.frontend.base.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;

import java.awt.event.ActionEvent;

/**
 * Closes the window's session or snapshot after the window's confirmation; the window then returns
 * to its empty state, which disables this action again.
 */
public class CloseAction extends BaseAction {
    private FrontendWindow window;

    /**
     * Starts disabled; there is nothing to close until the window has a session or snapshot.
     */
    public CloseAction(FrontendWindow window) {
        this.window=window;
        putValue(NAME, "Close Session");
        putValue(SMALL_ICON, FrontendUi.emptyIcon);
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        // The window asks for confirmation itself and may leave the session open.
        window.requestClose();
    }
}
