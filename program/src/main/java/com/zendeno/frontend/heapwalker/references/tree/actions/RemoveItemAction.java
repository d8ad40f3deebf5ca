/*
 * Toolbar action that sets a name, a tooltip and small and large delete icons for removing an item
 * from the graph, and reports itself as not applicable.
 */
package com.zendeno.frontend.heapwalker.references.tree.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.detail.base.actions.ToolbarAction;

import javax.swing.Icon;

public class RemoveItemAction extends ToolbarAction {
    private static final Icon largeIcon = FrontendUi.loadImage("delete_24.png");
    private static final Icon smallIcon = FrontendUi.loadImage("delete_16.png");

    public RemoveItemAction() {
        putValue("Name", "Remove Item");
        putValue("SmallIcon", smallIcon);
        putValue("largeIcon", largeIcon);
        putValue("ShortDescription", "Remove item from graph.");
    }

    @Override
    public boolean isApplicable() {
        // Constant false, so the result does not depend on any selection or graph state.
        return false;
    }
}
