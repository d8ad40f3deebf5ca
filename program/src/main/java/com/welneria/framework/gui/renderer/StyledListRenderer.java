package com.welneria.framework.gui.renderer;

import com.jidesoft.list.StyledListCellRenderer;

/**
 * The list cell renderer for styled text (StyledLabelUtil's markup); subclasses set the text and
 * style ranges in customizeStyledLabel.
 */
public class StyledListRenderer extends StyledListCellRenderer {
}
