/*
 * Graph action that reveals both callers and callees of the selected node. It passes both flags to
 * the shared toggle-node superclass and sets the labels.
 */
package com.zendeno.frontend.graph.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.detail.base.graph.ToggleNodesAction;
import com.zendeno.frontend.callgraph.CallGraphPanel;

import javax.swing.Icon;

public class ExpandAction extends ToggleNodesAction {
    private final static Icon largeIcon = FrontendUi.loadImage("element_both_24.png");
    private final static Icon smallIcon = FrontendUi.loadImage("element_both_16.png");

    public ExpandAction(CallGraphPanel panel) {
        // Both flags are true, which combines what CollapseAction (true, false) and
        // DependencyAction (false, true) show on their own.
        super(panel, true, true);

        putValue(NAME, "Show Calling and Called Nodes");
        putValue(SMALL_ICON, smallIcon);
        putValue("largeIcon", largeIcon);
        putValue(SHORT_DESCRIPTION, "Show all nodes that call and are called by the currently selected node (also by double-clicking on a node).");
        // The double-click mentioned here is only tooltip text; no mouse handling happens in this
        // class.
        putValue("toolbarText", new String[]{"Show", "Adjacent"});
    }
}
