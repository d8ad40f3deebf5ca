package app.table;

/** An option with a Double value; other numbers handed in are converted. */
public class DoubleOptionItem extends OptionItem {

    /** The least value that the table's editor takes, a Double. */
    public static final String ATTRIBUTE_MIN_VALUE = "DoubleOptionItem.ATTRIBUTE_MIN_VALUE";

    /** The greatest value that the table's editor takes, a Double. */
    public static final String ATTRIBUTE_MAX_VALUE = "DoubleOptionItem.ATTRIBUTE_MAX_VALUE";

    /** The Locale whose notation the value is shown and typed in; the default locale without one. */
    public static final String ATTRIBUTE_LOCALE = "DoubleOptionItem.ATTRIBUTE_LOCALE";

    /** Boolean.TRUE: the editor's field takes any text; text that is no number leaves the value. */
    public static final String ATTRIBUTE_LENIENT = "DoubleOptionItem.ATTRIBUTE_LENIENT";

    public DoubleOptionItem(String name, double value) {
        super(name, value);
    }

    protected Object toValue(Object value) {
        if (value instanceof Number) {
            // Any Number is converted to a double: an Integer 3 becomes 3.0.
            return ((Number) value).doubleValue();
        }
        // Text is trimmed first; text that is no number throws NumberFormatException. Null stays
        // null, an undefined value.
        return value == null ? null : Double.valueOf(value.toString().trim());
    }
}
