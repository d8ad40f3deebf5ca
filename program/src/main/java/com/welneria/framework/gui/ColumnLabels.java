package com.welneria.framework.gui;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

/** Labels in a row, one per column of a value. */
public class ColumnLabels {
    /**
     * Only a holder for the nested renderer; it has no instances.
     */
    private ColumnLabels() {
    }

    /**
     * A tree cell renderer that shows a row of labels; the value to render is the array of their
     * texts, in StyledLabelUtil's markup. The first label also shows the node icon (leaf, open or
     * closed).
     */
    public static class TreeRenderer extends JPanel implements TreeCellRenderer {
        private final StyledLabel[] labels;
        private Icon leafIcon = UIManager.getIcon("Tree.leafIcon");
        private Icon openIcon = UIManager.getIcon("Tree.openIcon");
        private Icon closedIcon = UIManager.getIcon("Tree.closedIcon");

        /**
         * columnCount must be at least 1, because rendering and getDetailLabel use labels[0] and
         * the last label.
         */
        public TreeRenderer(int columnCount) {
            // Zero gaps keep the labels flush, so the row reads as one line.
            super(new FlowLayout(FlowLayout.LEADING, 0, 0));
            setOpaque(false);
            labels = new StyledLabel[columnCount];
            for (int i = 0; i < columnCount; i++) {
                labels[i] = new StyledLabel();
                add(labels[i]);
            }
        }

        public JLabel[] getLabels() {
            return labels;
        }

        /** The label of the details: the last one. */
        public JLabel getDetailLabel() {
            return labels[labels.length - 1];
        }

        public void setLeafNodeIcon(Icon icon) {
            leafIcon = icon;
        }

        public void setOpenNodeIcon(Icon icon) {
            openIcon = icon;
        }

        public void setClosedNodeIcon(Icon icon) {
            closedIcon = icon;
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            // The one panel renders every row. All labels are cleared first, so a shorter array or
            // null entries leave empty labels instead of text from an earlier row.
            for (StyledLabel label : labels) {
                StyledLabelBuilder.setStyledText(label, "");
            }
            if (value instanceof String[]) {
                String[] texts = (String[]) value;
                for (int i = 0; i < labels.length; i++) {
                    if (i < texts.length && texts[i] != null) {
                        StyledLabelBuilder.setStyledText(labels[i], texts[i]);
                    }
                }
            } else {
                // Any other value goes into the first label as escaped text, so markup characters
                // in it show as they are.
                StyledLabelBuilder.setStyledText(labels[0], StyledLabelUtil.escape(String.valueOf(value)));
            }
            Icon nodeIcon = leaf ? leafIcon : expanded ? openIcon : closedIcon;
            if (nodeIcon != null) {
                labels[0].setIcon(nodeIcon);
            }
            for (StyledLabel label : labels) {
                // Set on every call because selection changes the color from row to row.
                label.setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
            }
            setOpaque(selected);
            // Always the selection color; it shows only while the panel is opaque, which is only
            // when the row is selected.
            setBackground(UIManager.getColor("Tree.selectionBackground"));
            return this;
        }
    }
}
