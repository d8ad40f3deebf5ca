package com.zendeno.frontend.views.heapwalker.references.graph.panel.actions;

import com.zendeno.frontend.detail.base.actions.ToolbarAction;

/**
 * The reference graph's expand action: the selected object's outgoing and incoming references
 * are added to the graph. The graph does the work as the action's handler.
 */
@SuppressWarnings("serial")
public class AddObjectAction extends ToolbarAction {

    public AddObjectAction() {
        // These are Swing's standard action keys: NAME is the shown text and SHORT_DESCRIPTION is
        // the tooltip.
        putValue(NAME, "Expand");
        putValue(SHORT_DESCRIPTION, "Show all objects referenced by and referencing the selected object.");
    }
}
