/*
 * Toolbar action that sets a name, a tooltip and small and large icons for removing unconnected
 * items, and reports itself as not applicable.
 */
package com.zendeno.frontend.heapwalker.references.tree.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.detail.base.actions.ToolbarAction;

import javax.swing.Icon;

public class RemoveUnconnectedAction extends ToolbarAction {
    private static final Icon largeIcon = FrontendUi
        .loadImage("remove_unconnected_24.png");
    private static final Icon smallIcon = FrontendUi
        .loadImage("remove_unconnected_16.png");

    public RemoveUnconnectedAction() {
        putValue("Name", "Remove Unconnected Items");
        putValue("SmallIcon", smallIcon);
        putValue("largeIcon", largeIcon);
        putValue("ShortDescription", "Remove unconnected items.");
    }

    @Override
    public boolean isApplicable() {
        // Constant false; nothing in this class reads the graph or the selection.
        return false;
    }
}
