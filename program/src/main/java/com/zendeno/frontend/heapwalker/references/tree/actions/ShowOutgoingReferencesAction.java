/*
 * Reference action that shows the objects the selected object references. It passes false, true to
 * ShowReferencesAction and sets its name, tooltip and two icons.
 */
package com.zendeno.frontend.heapwalker.references.tree.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.detail.base.actions.ShowReferencesAction;

import javax.swing.Icon;

public class ShowOutgoingReferencesAction extends ShowReferencesAction {
    private static final Icon largeIcon =
        FrontendUi.loadImage("element_next_24.png");
    private static final Icon smallIcon =
        FrontendUi.loadImage("element_next_16.png");

    public ShowOutgoingReferencesAction() {
        // Mirror of the incoming action's true, false pair; the flags are read in
        // ShowReferencesAction.
        super(false, true);
        putValue("Name", "Show Outgoing References");
        putValue("SmallIcon", smallIcon);
        putValue("largeIcon", largeIcon);
        putValue("ShortDescription",
                 "Show all objects referenced by the currently selected object.");
    }
}
