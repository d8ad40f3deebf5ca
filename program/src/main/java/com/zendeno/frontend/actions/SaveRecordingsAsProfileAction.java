/*
 * Menu action with no dialog and no enabled state of its own. Each click calls importSelection on
 * the session's overview panel.
 */
package com.zendeno.frontend.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;

import java.awt.event.ActionEvent;

/**
 * Saves the overview panel's current recording settings as a new profile.
 */
public class SaveRecordingsAsProfileAction extends BaseAction {
    /**
     * Typed as Object rather than Icon, which still works because putValue accepts any value.
     */
    private static final Object saveIcon=FrontendUi.loadImage("save_16.png");

    private FrontendWindow session;

    public SaveRecordingsAsProfileAction(FrontendWindow session) {
        this.session=session;
        putValue(NAME, "Save Current Recordings As Profile");
        putValue(SMALL_ICON, saveIcon);
    }

    public void actionPerformed(ActionEvent e) {
        session.getOverviewPanel().importSelection();
    }
}
