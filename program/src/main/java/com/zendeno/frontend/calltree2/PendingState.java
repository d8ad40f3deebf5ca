package com.zendeno.frontend.calltree2;

/**
 * The state that the call tree view reached last through its history and whose tree details
 * (selection, collapsed paths) are captured once the tree is rebuilt for it.
 */
public class PendingState {
    /**
     * The state this was made with. It is never replaced.
     */
    private final TreeListener state;

    public PendingState(TreeListener state) {
        this.state = state;
    }

    public TreeListener getState() {
        return state;
    }
}
