package com.welneria.framework.gui.renderer;

import com.jidesoft.grid.StyledTableCellRenderer;

/**
 * The table cell renderer for styled text: subclasses set the text and style ranges in
 * customizeStyledLabel.
 */
public class BaseStyledTableCellRenderer extends StyledTableCellRenderer {
}
