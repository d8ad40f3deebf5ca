package app.table;

import app.util.StringConverter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.Locale;

/** The text of decimal numbers in a locale's notation, without grouping, within inclusive bounds. */
public class DecimalConverter implements StringConverter {

    /**
     * The exact decimal value of the largest double, so any number within these bounds converts to
     * a finite Double.
     */
    public static final BigDecimal MAX = new BigDecimal(Double.MAX_VALUE);

    public static final BigDecimal MIN = MAX.negate();

    private final DecimalFormat format;

    private final BigDecimal min;

    private final BigDecimal max;

    /** @param locale the notation's locale; the default locale for null */
    public DecimalConverter(Locale locale, BigDecimal min, BigDecimal max) {
        this.format = DecimalDocument.createFormat(locale);
        this.min = min;
        this.max = max;
    }

    /** The number's text with all its digits, which {@link #parse} reads back to the same number; null for a value that is no number. */
    public String toText(Object value, Class type) {
        // Anything that is not a Number, null too, gives null.
        return value instanceof Number ? format.format(value) : null;
    }

    /**
     * The Double of the whole text.
     *
     * @throws NumberFormatException for text that is no number or one outside the bounds
     */
    public Number parse(String text) {
        String t = text.trim();
        ParsePosition position = new ParsePosition(0);
        // With parseBigDecimal set, NaN and infinity come back as Double, which the next check
        // turns down.
        Object value = format.parse(t, position);
        // Text left after the number, as in "1.5x", is an error too.
        if (!(value instanceof BigDecimal) || position.getIndex() != t.length()) {
            throw new NumberFormatException("not a number: " + text);
        }
        if (((BigDecimal) value).compareTo(min) < 0 || ((BigDecimal) value).compareTo(max) > 0) {
            throw new NumberFormatException(text + " is not within " + min + " .. " + max);
        }
        // Bounds are checked on the exact decimal; only then is it rounded to the nearest double.
        return ((BigDecimal) value).doubleValue();
    }

    public Object fromText(String text, Class type) {
        return parse(text);
    }
}
