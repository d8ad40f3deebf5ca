package com.zendeno.frontend.views.heapwalker.state;

import com.zendeno.frontend.heapwalker.references.ReferenceMode;

import java.util.HashMap;
import java.util.Map;

/**
 * What a heap walker view shows at one moment, kept in the history so that going back and forth
 * shows the view as it was: the state of its table (filled and read back by the view) and, for the
 * reference views, the reference mode.
 */
public class ViewState {

    private final Map<String, Object> tableState = new HashMap<>();
    private ReferenceMode referenceMode;

    public Map<String, Object> getTableState() {
        return tableState;
    }

    public ReferenceMode getReferenceMode() {
        return referenceMode;
    }

    public void setReferenceMode(ReferenceMode referenceMode) {
        this.referenceMode = referenceMode;
    }
}
