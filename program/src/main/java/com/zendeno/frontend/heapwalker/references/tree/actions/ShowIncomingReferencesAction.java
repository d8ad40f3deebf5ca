/*
 * Reference action that shows the objects referencing the selected object. It passes true, false
 * to ShowReferencesAction and sets its name, tooltip and two icons.
 */
package com.zendeno.frontend.heapwalker.references.tree.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.detail.base.actions.ShowReferencesAction;

import javax.swing.Icon;

public class ShowIncomingReferencesAction extends ShowReferencesAction {
    private static final Icon largeIcon =
        FrontendUi.loadImage("element_previous_24.png");
    private static final Icon smallIcon =
        FrontendUi.loadImage("element_previous_16.png");

    public ShowIncomingReferencesAction() {
        // The outgoing variant passes the mirror pair false, true; what the flags mean is decided
        // in ShowReferencesAction.
        super(true, false);
        putValue("Name", "Show Incoming References");
        putValue("SmallIcon", smallIcon);
        putValue("largeIcon", largeIcon);
        putValue("ShortDescription",
                 "Show all objects referencing the the currently selected object.");
    }
}
