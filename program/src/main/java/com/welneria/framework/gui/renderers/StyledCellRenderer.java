package com.welneria.framework.gui.renderers;

import com.welneria.framework.gui.grid.HighlightableRenderer;

/** The renderer of a table column whose cells show styled text. */
public interface StyledCellRenderer extends HighlightableRenderer {
}
