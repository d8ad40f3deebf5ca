package app.table;

import app.util.StringConverter;

import java.math.BigInteger;

/** The text of integers within inclusive bounds. */
public class IntegerConverter implements StringConverter {

    public static final BigInteger MIN = BigInteger.valueOf(Integer.MIN_VALUE);

    public static final BigInteger MAX = BigInteger.valueOf(Integer.MAX_VALUE);

    private final BigInteger min;

    private final BigInteger max;

    public IntegerConverter(BigInteger min, BigInteger max) {
        this.min = min;
        this.max = max;
    }

    /**
     * The integer of the text, an Integer, Long or BigInteger, the smallest that holds it.
     *
     * @throws NumberFormatException for text that is no integer or one outside the bounds
     */
    public Number parse(String text) {
        // Text that is no integer, such as "1.5" or empty text, throws NumberFormatException from
        // BigInteger.
        BigInteger value = new BigInteger(text.trim());
        if (value.compareTo(min) < 0 || value.compareTo(max) > 0) {
            throw new NumberFormatException(text + " is not within " + min + " .. " + max);
        }
        // bitLength leaves out the sign: 2147483647 has 31 bits and stays Integer, 2147483648 has
        // 32 and becomes Long. With the default bounds it is always an Integer.
        return value.bitLength() < 32 ? (Number) value.intValue() : value.bitLength() < 64 ? (Number) value.longValue() : value;
    }

    public String toText(Object value, Class type) {
        return value == null ? null : value.toString();
    }

    public Object fromText(String text, Class type) {
        return parse(text);
    }
}
