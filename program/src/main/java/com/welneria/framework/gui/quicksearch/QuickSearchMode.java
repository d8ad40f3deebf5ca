/*
 * Search kinds the controller passes to host.search; NEXT/PREVIOUS run only after a match.
 */
package com.welneria.framework.gui.quicksearch;

public enum QuickSearchMode {
    QUICKSEARCH_NORMAL,
    QUICKSEARCH_NEXT,
    QUICKSEARCH_PREVIOUS
}
