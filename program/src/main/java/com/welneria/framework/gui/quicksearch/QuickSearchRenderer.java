package com.welneria.framework.gui.quicksearch;

import com.welneria.framework.gui.grid.HighlightableRenderer;

/** The renderer of a column that a quick search looks in: it marks the found text. */
public interface QuickSearchRenderer extends HighlightableRenderer {
}
