/*
 * Graph action that reveals the nodes calling the selected node. The shared toggle-node superclass
 * does the work, and this subclass supplies only the flag pair and the labels.
 */
package com.zendeno.frontend.graph.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.detail.base.graph.ToggleNodesAction;
import com.zendeno.frontend.callgraph.CallGraphPanel;

import javax.swing.Icon;

public class CollapseAction extends ToggleNodesAction {
    private final static Icon largeIcon = FrontendUi.loadImage("element_previous_24.png");
    private final static Icon smallIcon = FrontendUi.loadImage("element_previous_16.png");

    public CollapseAction(CallGraphPanel panel) {
        // Here the flags are true, false, the pair used for callers only. DependencyAction passes
        // false, true, and ExpandAction passes true, true for both directions.
        super(panel, true, false);

        putValue(NAME, "Show Calling Nodes");
        putValue(SMALL_ICON, smallIcon);
        putValue("largeIcon", largeIcon);
        putValue(SHORT_DESCRIPTION, "Show all nodes that call the currently selected node.");
        putValue("toolbarText", new String[]{"Show", "Calling"});
    }
}
