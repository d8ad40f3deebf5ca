/*
 * Menu action that asks the owning window to show its trigger groups.
 */
package com.zendeno.frontend.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;

import java.awt.event.ActionEvent;

public class EnableTriggerGroupsAction extends BaseAction {
    private FrontendWindow session;

    public EnableTriggerGroupsAction(FrontendWindow session) {
        this.session=session;
        putValue(NAME, "Enable Trigger Groups");
        putValue(SMALL_ICON, FrontendUi.emptyIcon);
        putValue(SHORT_DESCRIPTION, "Enable trigger groups");
        // The action starts disabled, so showTriggerGroups is not reached until something calls
        // setEnabled(true).
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        session.showTriggerGroups();
    }

}
