package app.table;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

/** Shows the choices of an item, in its combo box and in its cell, as their translated text. */
public class ItemCellRenderer implements ListCellRenderer, TableCellRenderer {

    /**
     * Both renderers are shared by every call; each call only swaps in the translated text.
     */
    private final DefaultListCellRenderer listRenderer = new DefaultListCellRenderer();

    private final BaseCellRenderer tableRenderer = new BaseCellRenderer();

    private final Translator translator;

    /** @param translator translates the choices' texts; may be null */
    public ItemCellRenderer(OptionItem item, Translator translator) {
        this.translator = translator;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
        return listRenderer.getListCellRendererComponent(list, toText(value), index, isSelected, hasFocus);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        return tableRenderer.getTableCellRendererComponent(table, toText(value), isSelected, hasFocus, row, column);
    }

    /**
     * Null shows as an empty cell. A translator that returns null for a choice leaves its plain
     * text in place.
     */
    private String toText(Object value) {
        if (value == null) {
            return "";
        }
        // Without a translator the choice's own toString() is shown.
        String text = translator != null ? translator.translate(value.toString()) : null;
        return text != null ? text : value.toString();
    }
}
