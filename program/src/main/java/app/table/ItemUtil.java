package app.table;

import java.awt.Color;
import java.util.Arrays;
import java.util.Objects;

/** Helpers of the option table's editors and renderers. */
final class ItemUtil {

    private ItemUtil() {
    }

    /**
     * Arrays are compared element by element, and two null arrays count as equal.
     */
    static boolean differ(Object[] a, Object[] b) {
        return !Arrays.equals(a, b);
    }

    static boolean differ(Object a, Object b) {
        return !Objects.equals(a, b);
    }

    /** The translator key of the item's title: its name. */
    static String getTitleKey(OptionItem item) {
        return item.getName();
    }

    /** A Boolean as it is, other values by their text ("true" in any case is true). */
    static boolean toBoolean(Object value) {
        // Only "true" in any case counts as true, so "yes", "1" and null all give false.
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    /** A Color as it is, a colour's text as its colour; null for anything else. */
    static Color toColor(Object value) {
        if (value instanceof String) {
            try {
                // A text that ColorFormat rejects gives null rather than an exception.
                return ColorFormat.parse((String) value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        // Any other type, null included, gives null.
        return value instanceof Color ? (Color) value : null;
    }
}
