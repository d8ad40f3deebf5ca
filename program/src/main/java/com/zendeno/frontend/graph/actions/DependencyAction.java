/*
 * Graph action that reveals the nodes called by the selected node. The shared toggle-node
 * superclass does the work, and this subclass supplies only the flag pair and the labels.
 */
package com.zendeno.frontend.graph.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.detail.base.graph.ToggleNodesAction;
import com.zendeno.frontend.callgraph.CallGraphPanel;

import javax.swing.Icon;

public class DependencyAction extends ToggleNodesAction {
    private static final Icon largeIcon = FrontendUi.loadImage("element_next_24.png");
    private static final Icon smallIcon = FrontendUi.loadImage("element_next_16.png");

    public DependencyAction(CallGraphPanel panel) {
        // Here the flags are false, true, the reverse of CollapseAction's true, false. That
        // selects the called side only.
        super(panel, false, true);

        putValue(NAME, "Show Called Nodes");
        putValue(SMALL_ICON, smallIcon);
        putValue("largeIcon", largeIcon);
        putValue(SHORT_DESCRIPTION, "Show all nodes that are called by the currently selected node.");
        putValue("toolbarText", new String[]{"Show", "Called"});
    }
}
