package com.welneria.framework.gui.quicksearch;

/** What a view's quick search runs through: the view creates it for its tree. */
public interface QuickSearchHandler {
}
