package app.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/** Shows a colour as a swatch and its text in the notation of the bound item. */
public class ColorCellRenderer extends BaseCellRenderer implements TableEditorFactory.ItemBound {

    private final ColorIcon icon = new ColorIcon(null);

    private ItemEditor item;

    public ItemEditor getItem() {
        return item;
    }

    public void setItem(ItemEditor item) {
        this.item = item;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // The super call hands the value to setValue, so the item must be bound before this
        // renderer is asked.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Set after the super call so a disabled item greys the cell.
        setEnabled(item == null || item.isEnabled());
        return this;
    }

    protected void setValue(Object value) {
        Color color = ItemUtil.toColor(value);
        icon.setColor(color);
        setIcon(color != null ? icon : null);
        // Without a bound item the text is hex without alpha, as in "#FF8000".
        setText(item == null ? ColorFormat.format(color, ColorFormat.HEX, ColorFormat.NO_ALPHA)
                             : ColorFormat.format(color, ColorOptionItem.getColorNotation(item.getItem()),
                                                  ColorOptionItem.getAlphaNotation(item.getItem())));
    }
}
