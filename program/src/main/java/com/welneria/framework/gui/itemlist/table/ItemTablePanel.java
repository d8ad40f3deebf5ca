package com.welneria.framework.gui.itemlist.table;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.gui.table.model.ColumnDefinition;
import com.welneria.framework.gui.table.model.KeyedRowModel;

/**
 * A table of items with a tool bar above it to add, remove and move them. The columns are the
 * subclass's column definitions; a keyed row gives its cells by column, any other item shows itself.
 */
public abstract class ItemTablePanel<T> extends JPanel {
    private final List<T> items = new ArrayList<T>();
    private final ItemModel model = new ItemModel();
    /**
     * JTable builds its columns from the model here, while this object is being constructed. So
     * getColumns is called before a subclass's constructor has run, and it must not rely on that
     * subclass's fields.
     */
    private final JTable table = new JTable(model);
    private BaseAction addAction;
    private BaseAction removeAction;
    private BaseAction upAction;
    private BaseAction downAction;

    private class ItemModel extends AbstractTableModel {
        public int getRowCount() {
            return items.size();
        }

        public int getColumnCount() {
            return getColumns().length;
        }

        @Override
        public String getColumnName(int column) {
            return getColumns()[column].getDescriptor().getName();
        }

        public Object getValueAt(int row, int column) {
            T item = items.get(row);
            // A KeyedRowModel gives the cell for each column; any other item is the value of every
            // column.
            return item instanceof KeyedRowModel ? ((KeyedRowModel<?>) item).getValueAt(column) : item;
        }
    }

    protected ItemTablePanel(JComponent owner) {
        super(new BorderLayout());
    }

    public abstract ColumnDefinition[] getColumns();

    /** Asks for a new item and appends it. */
    public abstract void addEntry();

    public String getItemName(boolean plural) {
        return plural ? "items" : "item";
    }

    protected boolean isAddEnabled() {
        return true;
    }

    protected boolean isMoveEnabled() {
        return true;
    }

    /** Builds the panel: the actions, the tool bar and the table. */
    public void setupPanel() {
        // Actions come first: the tool bar adds them and updateActions enables them, and both
        // would meet nulls otherwise.
        initActions();
        initToolbar();
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        ColumnDefinition[] columns = getColumns();
        // Assumes the table's columns match getColumns one to one and in order. A null renderer
        // keeps the table's default.
        for (int i = 0; i < columns.length; i++) {
            TableCellRenderer renderer = columns[i].getDescriptor().createRenderer();
            if (renderer != null) {
                table.getColumnModel().getColumn(i).setCellRenderer(renderer);
            }
        }
        table.getSelectionModel().addListSelectionListener(e -> updateActions());
        add(new JScrollPane(table), BorderLayout.CENTER);
        // Sets the starting state: with no row selected, Remove and both moves are off. Add is
        // never touched here.
        updateActions();
    }

    protected void initActions() {
        addAction = action("Add " + getItemName(false), () -> addEntry());
        removeAction = action("Remove " + getItemName(false), () -> {
            // Remove is enabled only while a row is selected, so the index is valid here.
            items.remove(table.getSelectedRow());
            itemsChanged();
        });
        upAction = action("Move up", () -> move(-1));
        downAction = action("Move down", () -> move(1));
    }

    private BaseAction action(String name, Runnable run) {
        return new BaseAction(name) {
            public void actionPerformed(ActionEvent e) {
                run.run();
            }
        };
    }

    protected void initToolbar() {
        MenuBuilder toolbar = new MenuBuilder();
        addToolbarActions(toolbar);
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        toolbar.buildToolBar(bar);
        add(bar, BorderLayout.NORTH);
    }

    protected void addToolbarActions(MenuBuilder toolbar) {
        if (isAddEnabled()) {
            toolbar.addAction(addAction, MenuBuilder.DEFAULT_GROUP);
        }
        toolbar.addAction(removeAction, MenuBuilder.DEFAULT_GROUP);
        if (isMoveEnabled()) {
            toolbar.addAction(upAction, MenuBuilder.DEFAULT_GROUP);
            toolbar.addAction(downAction, MenuBuilder.DEFAULT_GROUP);
        }
    }

    private void move(int step) {
        int row = table.getSelectedRow();
        // Remove, then insert: with row 2 and step -1 the item lands at index 1. The move actions
        // are enabled only where row + step stays in range.
        items.add(row + step, items.remove(row));
        itemsChanged();
        // Reselects the moved item, because fireTableDataChanged clears the table's selection.
        table.setRowSelectionInterval(row + step, row + step);
    }

    private void updateActions() {
        int row = table.getSelectedRow();
        removeAction.setEnabled(row >= 0);
        upAction.setEnabled(row > 0);
        // Down needs a row below: with 3 items it is enabled on rows 0 and 1 only.
        downAction.setEnabled(row >= 0 && row < items.size() - 1);
    }

    public List<T> getItems() {
        // A copy: changing it leaves the table alone. Use setItems to change the items.
        return new ArrayList<T>(items);
    }

    public void setItems(List<? extends T> newItems) {
        items.clear();
        items.addAll(newItems);
        itemsChanged();
    }

    public void appendItem(T item) {
        items.add(item);
        itemsChanged();
    }

    /** The items changed: the table shows them again. */
    public void itemsChanged() {
        model.fireTableDataChanged();
        // The actions are null until setupPanel has built them, and items may be set before that.
        if (removeAction != null) {
            updateActions();
        }
    }
}
