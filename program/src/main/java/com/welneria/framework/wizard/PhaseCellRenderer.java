package com.welneria.framework.wizard;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws the phases of a {@link PhaseTree}: "number. title", the current phase in bold, phases that
 * can't be entered now and checked ones in gray, the phase under the mouse underlined while the
 * tree can navigate, labels in italics.
 */
public class PhaseCellRenderer extends DefaultTreeCellRenderer {
    private final PhaseTree tree;

    public PhaseCellRenderer(PhaseTree tree) {
        this.tree = tree;
        // Fully transparent, so no row or selection background is painted. The current phase shows
        // by bold text instead.
        Color transparent = new Color(0, 0, 0, 0);
        setBackgroundSelectionColor(transparent);
        setBackgroundNonSelectionColor(transparent);
        setBorderSelectionColor(null);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree jTree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        // Called as unselected and unfocused, so the base renderer paints no selection colours or
        // focus. The real selected flag is used below only for bold and gray.
        super.getTreeCellRendererComponent(jTree, value, false, expanded, leaf, row, false);
        setIcon(null);
        if (!(value instanceof PhaseNode)) {
            return this;
        }
        PhaseNode node = (PhaseNode) value;
        // A number of 0 or less (labels carry -1) shows the title alone; 3 and "Setup" give "3.
        // Setup".
        String text = node.getNumber() > 0 ? node.getNumber() + ". " + node.getTitle() : node.getTitle();
        Font font = jTree.getFont();
        if (node.isLabel()) {
            setFont(font.deriveFont(Font.ITALIC));
            setForeground(Color.GRAY);
        } else {
            setFont(selected ? font.deriveFont(Font.BOLD) : font);
            boolean enterable = tree.isEnabled() && tree.canSelectNode(node);
            setForeground(node.isChecked() || !selected && !enterable ? Color.GRAY : jTree.getForeground());
            if (node == tree.getHoveredNode() && tree.canNavigate() && enterable) {
                // HTML is needed for the underline. & and < are escaped so a title isn't read as
                // markup.
                text = "<html><u>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</u></html>";
            }
        }
        setText(text);
        setToolTipText(node.getDescription());
        return this;
    }
}
