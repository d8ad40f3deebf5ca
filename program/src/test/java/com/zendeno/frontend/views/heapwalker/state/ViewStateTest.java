package com.zendeno.frontend.views.heapwalker.state;

import com.zendeno.frontend.heapwalker.views.state.AllocationsState;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * A history step keeps the state of the view that was shown; going back gives it to that view
 * only (another view of the set would not read a state of its kind).
 */
class ViewStateTest {

    @Test
    void theKeptStateGoesBackToItsViewOnly() {
        ViewState state = new ViewState();
        // A view with nothing kept gives null.
        assertNull(state.getPanelState("allocations"));

        AllocationsState kept = new AllocationsState();
        state.setPanelState("allocations", kept);

        assertSame(kept, state.getPanelState("allocations"));
        // Another view's id does not see the kept state.
        assertNull(state.getPanelState("biggestObjects"));
        // A null view id gives null rather than throwing.
        assertNull(state.getPanelState(null));
    }
}
