/*
 * Toolbar action that uses one public description string as both its name and its tooltip, with
 * small and large highlight icons. It adds no behaviour of its own and reports itself as not
 * applicable.
 */
package com.zendeno.frontend.heapwalker.references.tree.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.detail.base.actions.ToolbarAction;

import javax.swing.Icon;

public class FindPathAction extends ToolbarAction {
    private static final Icon largeIcon = FrontendUi.loadImage("highlight_24.png");
    private static final Icon smallIcon = FrontendUi.loadImage("highlight_16.png");
    public static final String description = "Find path between two selected nodes";

    public FindPathAction() {
        putValue("Name", description);
        putValue("ShortDescription", description);
        putValue("SmallIcon", smallIcon);
        putValue("largeIcon", largeIcon);
    }

    @Override
    public boolean isApplicable() {
        // Returns false no matter what state or selection exists.
        return false;
    }
}
