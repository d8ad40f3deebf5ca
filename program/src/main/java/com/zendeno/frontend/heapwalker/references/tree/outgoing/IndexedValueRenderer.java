/*
 * Styled tree renderer for FieldNodeRenderer values: it draws each one as "[index] = value" with
 * the bracketed index in bold, and a blank icon 0 wide and 16 high replaces every tree icon.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.EmptyIcon;
import com.welneria.framework.gui.renderer.BaseStyledTreeCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;

public class IndexedValueRenderer extends BaseStyledTreeCellRenderer {
    private static final Icon blankIcon = new EmptyIcon(0, 16);

    public IndexedValueRenderer() {
        setOpenIcon(blankIcon);
        setClosedIcon(blankIcon);
        setLeafIcon(blankIcon);
    }

    @Override
    protected void customizeStyledLabel(JTree tree, Object value,
        boolean isSelected, boolean expanded, boolean leaf, int row,
        boolean hasFocus) {
        // The renderer is reused across cells, so the previous cell's style ranges are cleared
        // first.
        clearStyleRanges();
        FieldNodeRenderer n = (FieldNodeRenderer) value;
        StyledLabelBuilder builder = new StyledLabelBuilder();
        // Example: index 3 and value 42 render as "[3] = 42"; a null value makes toString throw.
        builder.add("[" + n.getIndex() + "]", Font.BOLD);
        builder.add(" = ");
        builder.add(n.getValue().toString());
        builder.configure(this);
    }
}
