package app.table;

/** An option whose value is one of a list of choices, picked in a combo box. */
public class ComboOptionItem extends OptionItem {

    /** The renderer of the choices: a ListCellRenderer for the combo box, a TableCellRenderer for the cell. */
    public static final String ATTRIBUTE_RENDERER = "ComboOptionItem.ATTRIBUTE_RENDERER";

    /** An ItemListener that the combo box of the editor tells of each choice. */
    public static final String ATTRIBUTE_ITEM_LISTENER = "ComboOptionItem.ATTRIBUTE_ITEM_LISTENER";

    private final Object[] items;

    public ComboOptionItem(String name, Object[] items, Object value) {
        super(name, value);
        // The array is kept, not copied, so changes to it show in the choices that getItems
        // returns.
        this.items = items;
    }

    public Object[] getItems() {
        return items;
    }
}
