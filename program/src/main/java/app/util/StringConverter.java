package app.util;

/** Turns values of a class into text and back; both throw IllegalArgumentException for a value they can't convert. */
public interface StringConverter {

    String toText(Object value, Class type);

    Object fromText(String text, Class type);

    /**
     * Forwards to toText, so implementations need only toText and fromText.
     */
    default String convertToString(Object value, Class type) { return toText(value, type); }

    default Object convertFromString(String text, Class type) { return fromText(text, type); }
}
