package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

/**
 * Stand-in for the commercial JIDE grid's tree table (jide-oss lacks it): a JTable over a
 * {@link TreeTableModel} whose first column shows each row indented below its parent with an
 * expand handle. A click on the handle, or a double click on the cell, expands or collapses the
 * row, and the rows below it appear or go.
 */
public class TreeTable extends JTable {
    private TableCellRenderer treeCellRenderer;
    private boolean doubleClickEnabled = true;

    public TreeTable() {
        this(null);
    }

    public TreeTable(TableModel model) {
        super(model);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                handleMouseEvent(e);
            }
        });
    }

    public Row getRowAt(int row) {
        if (!(getModel() instanceof TreeTableModel) || row < 0 || row >= getRowCount()) {
            return null;
        }
        return ((TreeTableModel) getModel()).getRowAt(convertRowIndexToModel(row));
    }

    /** The row's view index, or -1 where it is not shown. */
    public int getRowIndex(Row row) {
        int index = getModel() instanceof TreeTableModel ? ((TreeTableModel) getModel()).getRowIndex(row) : -1;
        return index < 0 ? -1 : convertRowIndexToView(index);
    }

    public void expandRow(int row, boolean expand) {
        Row target = getRowAt(row);
        if (!(target instanceof Expandable) || ((Expandable) target).isExpanded() == expand) {
            return;
        }
        ((TreeTableModel) getModel()).expandRow(target, expand);
        List<Object> path = new ArrayList<Object>();
        for (Object node = target; node != null; node = node instanceof Row ? ((Row) node).getParent() : null) {
            path.add(node);
        }
        Collections.reverse(path);
        TreeExpansionEvent event = new TreeExpansionEvent(this, new TreePath(path.toArray()));
        for (TreeExpansionListener listener : listenerList.getListeners(TreeExpansionListener.class)) {
            if (expand) {
                listener.treeExpanded(event);
            } else {
                listener.treeCollapsed(event);
            }
        }
    }

    public void addTreeExpansionListener(TreeExpansionListener listener) {
        listenerList.add(TreeExpansionListener.class, listener);
    }

    public void removeTreeExpansionListener(TreeExpansionListener listener) {
        listenerList.remove(TreeExpansionListener.class, listener);
    }

    public void setDoubleClickEnabled(boolean doubleClickEnabled) {
        this.doubleClickEnabled = doubleClickEnabled;
    }

    public boolean isDoubleClickEnabled() {
        return doubleClickEnabled;
    }

    /** The renderer of the tree column; it draws the column's own renderer behind the handle. */
    protected TableCellRenderer createCellRenderer() {
        return new TreeTableCellRenderer();
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        TableCellRenderer renderer = super.getCellRenderer(row, column);
        if (column != 0 || !(getModel() instanceof TreeTableModel) || renderer instanceof TreeTableCellRenderer) {
            return renderer;
        }
        if (treeCellRenderer == null) {
            treeCellRenderer = createCellRenderer();
        }
        if (treeCellRenderer instanceof TreeTableCellRenderer) {
            ((TreeTableCellRenderer) treeCellRenderer).setActualCellRenderer(renderer);
        }
        return treeCellRenderer;
    }

    /** Toggles a row on a press on its handle, or on a double click where that is enabled. */
    protected void handleMouseEvent(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        if (row < 0 || columnAtPoint(e.getPoint()) != 0 || !SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        Row target = getRowAt(row);
        if (!(target instanceof Expandable) || !((Expandable) target).hasChildren()) {
            return;
        }
        int x = e.getX() - getCellRect(row, 0, false).x;
        int handle = (target.getLevel() - 1) * TreeExpandablePanel.INDENT;
        if ((x >= handle && x < handle + TreeExpandablePanel.INDENT) || (e.getClickCount() == 2 && doubleClickEnabled)) {
            expandRow(row, !((Expandable) target).isExpanded());
        }
    }
}
