package app.util;

/** A converter that makes values of a class from their text. */
public interface TypeFactory extends StringConverter {

    /**
     * Same as fromText, with the same IllegalArgumentException for text it can't convert.
     */
    default Object fromString(String text, Class type) { return fromText(text, type); }
}
