package com.welneria.framework.gui;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

/**
 * A panel that renders table cells: subclasses fill it for the value, and this returns it. A click
 * on a button shown in such a cell presses that button.
 */
public class RendererPanel extends JPanel implements TableCellRenderer {
    /**
     * Tables are held weakly, so a dropped table is not kept alive by its renderer.
     */
    private final Set<JTable> tables = Collections.newSetFromMap(new WeakHashMap<JTable, Boolean>());

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // add is true only for a table not seen before, so each table gets one click listener
        // however often its cells are painted.
        if (table != null && tables.add(table)) {
            table.addMouseListener(new ClickForwarder(table));
        }
        return this;
    }

    private class ClickForwarder extends MouseAdapter {
        private final JTable table;

        ClickForwarder(JTable table) {
            this.table = table;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            int row = table.rowAtPoint(e.getPoint());
            int column = table.columnAtPoint(e.getPoint());
            if (row < 0 || column < 0 || table.getCellRenderer(row, column) != RendererPanel.this) {
                return;
            }
            Rectangle cell = table.getCellRect(row, column, false);
            // The one panel paints every cell. It is filled for the clicked cell and laid out at
            // that cell's size before the component under the click is looked up.
            table.prepareRenderer(RendererPanel.this, row, column);
            setBounds(0, 0, cell.width, cell.height);
            invalidate();
            validate();
            // The click point, made relative to the cell's corner.
            Component target = SwingUtilities.getDeepestComponentAt(RendererPanel.this, e.getX() - cell.x, e.getY() - cell.y);
            // Only a visible, enabled button is pressed, and doClick(0) presses it without holding
            // it down.
            if (target instanceof AbstractButton && target.isVisible() && target.isEnabled()) {
                ((AbstractButton) target).doClick(0);
            }
        }
    }
}
