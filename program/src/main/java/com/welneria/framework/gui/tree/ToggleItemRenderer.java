package com.welneria.framework.gui.tree;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTree;

/** The row of a key toggle tree: a toggled node shows its text in bold; rows are indented as the tree says. */
public class ToggleItemRenderer extends ItemRenderer {

    public ToggleItemRenderer(KeyToggleTree tree) {
        super(tree);
        // The left border adds the tree's indent in pixels to every row, on top of the indent the
        // tree itself gives.
        setBorder(BorderFactory.createEmptyBorder(0, tree.getIndent(), 0, 0));
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        boolean toggled = value instanceof ToggleNode && ((ToggleNode) value).isToggled();
        // The font is set on every call, plain as well as bold, because one renderer draws all
        // rows and would otherwise keep the last row's bold.
        label.setFont(tree.getFont().deriveFont(toggled ? Font.BOLD : Font.PLAIN));
        return this;
    }
}
