package app.table;

/** An option with an Integer value; numbers and text handed in are converted. */
public class IntOptionItem extends OptionItem {

    /** The least value that the table's editor takes, an Integer. */
    public static final String ATTRIBUTE_MIN_VALUE = "IntOptionItem.ATTRIBUTE_MIN_VALUE";

    /** The greatest value that the table's editor takes, an Integer. */
    public static final String ATTRIBUTE_MAX_VALUE = "IntOptionItem.ATTRIBUTE_MAX_VALUE";

    /** Boolean.TRUE: the editor's field takes any text; text that is no integer leaves the value. */
    public static final String ATTRIBUTE_LENIENT = "IntOptionItem.ATTRIBUTE_LENIENT";

    public IntOptionItem(String name, int value) {
        super(name, value);
    }

    protected Object toValue(Object value) {
        if (value instanceof Number) {
            // intValue drops any fraction: 2.9 becomes 2.
            return ((Number) value).intValue();
        }
        // Text is trimmed; "2.5" and other non-integers throw NumberFormatException. Null stays
        // null.
        return value == null ? null : Integer.valueOf(value.toString().trim());
    }
}
