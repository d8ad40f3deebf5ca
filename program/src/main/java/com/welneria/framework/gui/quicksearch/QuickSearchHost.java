package com.welneria.framework.gui.quicksearch;

/** The component a quick search runs on: it looks for the text and shows what it found. */
public interface QuickSearchHost {
    /** Looks for the text as the mode says; true if something matched. */
    boolean search(QuickSearchSnapshot snapshot, QuickSearchMode mode);

    /**
     * SelectionList turns its own search off here and back on in onPopupHidden.
     */
    void onPopupShown();

    void onPopupHidden();
}
