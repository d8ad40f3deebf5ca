package com.welneria.framework.gui.search;

import com.welneria.framework.gui.quicksearch.QuickSearchHost;

/**
 * A view that runs the quick search on its tree itself: it is told when the search begins and
 * ends (the search popup shows and hides).
 */
public interface SearchHost extends QuickSearchHost {
    void onFocusGained();

    void onFocusLost();

    /**
     * By default, showing the popup counts as gaining focus.
     */
    default void onPopupShown() {
        onFocusGained();
    }

    /**
     * By default, hiding the popup counts as losing focus.
     */
    default void onPopupHidden() {
        onFocusLost();
    }
}
