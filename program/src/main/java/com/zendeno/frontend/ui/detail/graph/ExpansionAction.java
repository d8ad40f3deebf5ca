package com.zendeno.frontend.ui.detail.graph;

/**
 * A graph action that shows more nodes around the selected ones: their callers (the selected
 * nodes are shown with the nodes that call them) and their callees (the nodes keep their
 * expansion and show what they call).
 */
@SuppressWarnings("serial")
public abstract class ExpansionAction extends GraphAction {

    /**
     * The action works on the selected nodes of this panel, as the two flags below say.
     */
    protected ExpansionAction(GraphPanel panel) {
        super(panel);
    }

    /** Whether the selected nodes are shown with their callers. */
    public abstract boolean isIncludeSelected();

    /** Whether the callees of the selected nodes are shown. */
    public abstract boolean isKeepExpanded();
}
