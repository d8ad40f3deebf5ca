/*
 * Menu action that, when fired, asks the owning window to show its status window.
 */
package com.zendeno.frontend.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;

import java.awt.event.ActionEvent;

public class EditBookmarksAction extends BaseAction {
    private FrontendWindow session;

    public EditBookmarksAction(FrontendWindow session) {
        this.session=session;
        putValue(NAME, "Edit Bookmarks");
        putValue(SMALL_ICON, FrontendUi.emptyIcon);
        putValue(SHORT_DESCRIPTION, "Edit bookmarks");
        // The action starts disabled, so it can only fire after other code enables it.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        session.showStatusWindow();
    }

}
