package com.zendeno.frontend.views.heapwalker.panels.references.base;

import com.welneria.framework.gui.EmptyIcon;
import com.welneria.framework.gui.StyledLabelUtil;
import com.welneria.framework.gui.renderer.BaseStyledTreeCellRenderer;

import javax.swing.Icon;
import javax.swing.JTree;

/**
 * Renders a heap walker tree node that is no object, such as a cutoff or "more" node: the styled
 * text of the node, with its links, beside the default icon.
 */
public class DefaultNodeRenderer extends BaseStyledTreeCellRenderer {
    /**
     * A blank 16 by 16 icon keeps an icon's space without drawing anything. TreeRendererBase uses
     * it too.
     */
    public static final Icon DEFAULT_ICON = new EmptyIcon(16, 16);

    @Override
    protected void customizeStyledLabel(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
                                        int row, boolean focused) {
        // The base styling runs first, so the styled text and icon set below replace whatever it
        // set.
        super.customizeStyledLabel(tree, value, selected, expanded, leaf, row, focused);
        StyledLabelUtil.applyStyledText(this, String.valueOf(value), value);
        setIcon(DEFAULT_ICON);
    }
}
