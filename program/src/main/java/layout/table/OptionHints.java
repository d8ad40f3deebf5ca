package layout.table;

import app.table.DoubleOptionItem;

/** Keys of the hints that options give their editors. */
public final class OptionHints {

    /** The least value that a number option's editor takes (a Double). */
    public static final String HINT_KEY = DoubleOptionItem.ATTRIBUTE_MIN_VALUE;

    private OptionHints() {
    }
}
