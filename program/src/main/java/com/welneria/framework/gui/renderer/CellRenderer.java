package com.welneria.framework.gui.renderer;

import com.welneria.framework.gui.grid.HighlightableRenderer;

/** The renderer of a table column, which a column definition creates. */
public interface CellRenderer extends HighlightableRenderer {
}
