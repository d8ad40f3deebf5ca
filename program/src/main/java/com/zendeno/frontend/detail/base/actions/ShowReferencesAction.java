package com.zendeno.frontend.detail.base.actions;

/**
 * Shows the references of the selected object: the incoming ones, the outgoing ones, or both.
 */
@SuppressWarnings("serial")
public abstract class ShowReferencesAction extends ToolbarAction {
    private final boolean incoming;
    private final boolean outgoing;

    /**
     * Both flags may be true, which shows both directions. The flags are fixed for the action's
     * lifetime.
     */
    protected ShowReferencesAction(boolean incoming, boolean outgoing) {
        this.incoming = incoming;
        this.outgoing = outgoing;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public boolean isOutgoing() {
        return outgoing;
    }
}
