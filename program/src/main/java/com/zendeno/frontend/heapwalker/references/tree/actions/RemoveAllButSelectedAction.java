/*
 * Toolbar action that only sets a name, a tooltip about keeping the selected nodes, and a small
 * icon taken from the shared empty icon.
 */
package com.zendeno.frontend.heapwalker.references.tree.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.detail.base.actions.ToolbarAction;

import javax.swing.Icon;

public class RemoveAllButSelectedAction extends ToolbarAction {
    /**
     * The empty icon keeps a slot the same size as the slots of the other actions without drawing
     * anything.
     */
    private static final Icon smallIcon = FrontendUi.emptyIcon;

    public RemoveAllButSelectedAction() {
        putValue("Name", "Remove All But Selected Item");
        putValue("SmallIcon", smallIcon);
        putValue("ShortDescription",
                 "Remove all nodes except for the selected nodes.");
    }
}
