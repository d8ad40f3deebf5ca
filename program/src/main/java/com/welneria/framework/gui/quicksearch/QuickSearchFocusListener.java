package com.welneria.framework.gui.quicksearch;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Listener attached to the target component of a QuickSearch to detect
 * when that component loses the input focus. <p>
 *
 * The listener hides the search popup should the focus be lost.
 */
public class QuickSearchFocusListener extends FocusAdapter {

    /**
     * The controller that owns the popup. Losing focus on the target always routes back to it.
     */
    private QuickSearchController manager;

    /**
     * Creates a new instance of QuickSearchFocusListener
     *
     * @param manager the controller that is attached to the target
     *                component.
     */
    public QuickSearchFocusListener(QuickSearchController manager) {
        this.manager = manager;
    }

    @Override
    public void focusLost(FocusEvent e) {
        // hidePopup returns early when no search is active, so repeated focus-loss events do no
        // harm.
        manager.hidePopup();
    }
}
