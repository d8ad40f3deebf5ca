package app.table;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Hands table cells and list cells to the renderers set on it; item-bound table renderers are
 * bound to the item editor first, and the cells look disabled while the item editor is.
 */
public class DelegatingCellRenderer implements TableCellRenderer, ListCellRenderer {

    private TableCellRenderer tableRenderer = new DefaultTableCellRenderer();

    private ListCellRenderer listRenderer = new DefaultListCellRenderer();

    private ItemEditor itemEditor;

    public void setTableCellRenderer(TableCellRenderer renderer) {
        tableRenderer = renderer;
    }

    public void setListCellRenderer(ListCellRenderer renderer) {
        listRenderer = renderer;
    }

    public void setItemEditor(ItemEditor itemEditor) {
        this.itemEditor = itemEditor;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // Bound before delegating because the renderer reads the item while setting the value, as
        // ColorCellRenderer does.
        if (itemEditor != null && tableRenderer instanceof TableEditorFactory.ItemBound) {
            ((TableEditorFactory.ItemBound) tableRenderer).setItem(itemEditor);
        }
        // The enabled state is set after the renderer returns, so it overrides what the renderer
        // set.
        return enable(tableRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column));
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
        return enable(listRenderer.getListCellRendererComponent(list, value, index, isSelected, hasFocus));
    }

    private Component enable(Component c) {
        // One component renders all cells, so the state is set on every call; without an item
        // editor cells stay enabled.
        c.setEnabled(itemEditor == null || itemEditor.isEnabled());
        return c;
    }
}
