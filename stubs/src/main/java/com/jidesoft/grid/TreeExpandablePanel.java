package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Stand-in for the commercial JIDE grid's tree cell panel (jide-oss lacks it): holds a cell's
 * rendered component, indented by the row's level, and paints the expand or collapse handle of a
 * row with children in front of it.
 */
public class TreeExpandablePanel extends JPanel {
    static final int INDENT = 16;

    private final TreeTable table;
    private Row row;

    public TreeExpandablePanel(TreeTable table) {
        super(new BorderLayout());
        this.table = table;
    }

    void configure(int viewRow, Component component) {
        row = table.getRowAt(viewRow);
        removeAll();
        add(component, BorderLayout.CENTER);
        setBackground(component.getBackground());
        setBorder(BorderFactory.createEmptyBorder(0, row == null ? 0 : row.getLevel() * INDENT, 0, 0));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (row instanceof Expandable && ((Expandable) row).hasChildren()) {
            Icon icon = UIManager.getIcon(((Expandable) row).isExpanded() ? "Tree.expandedIcon" : "Tree.collapsedIcon");
            if (icon != null) {
                int x = (row.getLevel() - 1) * INDENT + (INDENT - icon.getIconWidth()) / 2;
                icon.paintIcon(this, g, x, (getHeight() - icon.getIconHeight()) / 2);
            }
        }
    }
}
