/*
 * Opens the settings of the window's attach action with the filters tab and its define sub-tab
 * preselected, instead of showing a dialog of its own.
 */
package com.zendeno.frontend.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;

import java.awt.event.ActionEvent;

public class ShowGlobalFiltersAction extends BaseAction {
    private FrontendWindow session;

    public ShowGlobalFiltersAction(FrontendWindow session) {
        this.session=session;
        putValue(NAME, "Show Global Filters for Method Call Recording");
        putValue(SMALL_ICON, FrontendUi.emptyIcon);
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        AttachAction action=session.getAttachAction();
        // Both tab values must be set before actionPerformed, which receives the same event.
        action.setInitialTab("filters");
        action.setInitialSubTab("define");
        action.actionPerformed(e);
    }

}
