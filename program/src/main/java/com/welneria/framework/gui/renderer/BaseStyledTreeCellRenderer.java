package com.welneria.framework.gui.renderer;

import com.jidesoft.tree.StyledTreeCellRenderer;

/**
 * The tree cell renderer for styled text (StyledLabelUtil's markup); subclasses set the text and
 * style ranges in customizeStyledLabel.
 */
public class BaseStyledTreeCellRenderer extends StyledTreeCellRenderer {
}
