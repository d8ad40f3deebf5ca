package app.table;

/** An option with a text value. */
public class StringOptionItem extends OptionItem {

    /** An Integer above 1: the text has that many rows and is edited in a dialog's text area. */
    public static final String ATTRIBUTE_ROWS = "StringOptionItem.ATTRIBUTE_ROWS";

    /**
     * The value may be null; a text editor shows it as an empty field.
     */
    public StringOptionItem(String name, String value) {
        super(name, value);
    }
}
