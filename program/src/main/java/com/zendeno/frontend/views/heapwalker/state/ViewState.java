package com.zendeno.frontend.views.heapwalker.state;

import com.zendeno.frontend.heapwalker.references.ReferenceMode;
import com.zendeno.frontend.heapwalker.views.PanelState;

import java.util.HashMap;
import java.util.Map;

/**
 * What a heap walker view shows at one moment, kept in the history so that going back and forth
 * shows the view as it was: the state of its table (filled and read back by the view), for the
 * reference views the reference mode, and the state the shown view of a set kept ({@link PanelState}),
 * which only that view gets back.
 */
public class ViewState {

    /**
     * Final and handed out as is: the view fills and reads this very map, which is never replaced.
     */
    private final Map<String, Object> tableState = new HashMap<>();
    private ReferenceMode referenceMode;
    private String panelName;
    private PanelState panelState;

    public Map<String, Object> getTableState() {
        return tableState;
    }

    public ReferenceMode getReferenceMode() {
        return referenceMode;
    }

    public void setReferenceMode(ReferenceMode referenceMode) {
        this.referenceMode = referenceMode;
    }

    /** Keeps the state of the named view. */
    public void setPanelState(String viewName, PanelState state) {
        // Only one view's state is kept. Keeping another view's state replaces it.
        panelName = viewName;
        panelState = state;
    }

    /** The state kept of the named view; null if another view's (or none) was kept. */
    public PanelState getPanelState(String viewName) {
        // A null name never matches, even if a state was kept under null.
        return viewName != null && viewName.equals(panelName) ? panelState : null;
    }
}
