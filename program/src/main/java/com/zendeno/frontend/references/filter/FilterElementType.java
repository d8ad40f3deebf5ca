package com.zendeno.frontend.references.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The type of the value that a heap walker filter compares: a primitive value or array element, an
 * object, or a script's result. The label is the Java name of the type.
 */
public enum FilterElementType {
    BOOLEAN("boolean", "Z"),
    BYTE("byte", "B"),
    CHARACTER("char", "C"),
    SHORT("short", "S"),
    INTEGER("int", "I"),
    LONG("long", "J"),
    FLOAT("float", "F"),
    DOUBLE("double", "D"),
    OBJECT("object", "L"),
    /**
     * Has no type code, so forTypeCode never returns it.
     */
    SCRIPT("script", null);

    private final String label;
    private final String typeCode;

    FilterElementType(String label, String typeCode) {
        this.label = label;
        this.typeCode = typeCode;
    }

    /**
     * The type of a JVM type descriptor such as "I" or "Ljava.lang.String;"; arrays of arrays are
     * objects.
     */
    public static FilterElementType forTypeCode(String code) {
        for (FilterElementType type : values()) {
            // OBJECT is skipped because every descriptor that is not a primitive falls to it
            // anyway: "I" gives INTEGER, "[I" and "Ljava.lang.String;" give OBJECT.
            if (type.typeCode != null && type != OBJECT && type.typeCode.equals(code)) {
                return type;
            }
        }
        return OBJECT;
    }

    /**
     * What the user enters for an array content of this type, after "Please enter ".
     */
    public String getInputHint() {
        switch (this) {
            case CHARACTER:
                return "the characters of the array, e.g. abc";
            case OBJECT:
            case SCRIPT:
                return "an expression";
            default:
                // For INTEGER: "the int values of the array, separated by commas, e.g. 1, 2".
                return "the " + label + " values of the array, separated by commas, e.g. " + (this == BOOLEAN ? "true, false" : "1, 2");
        }
    }

    /**
     * The array content that the text gives: the characters, or the comma separated values as
     * Boolean, Byte, Short, Integer, Long, Float or Double.
     * @throws IllegalArgumentException if a value is no value of the type
     */
    public Object parseArray(String text) {
        if (this == CHARACTER) {
            // Characters are taken as typed, commas and blanks included, and come back as a char
            // array rather than a list.
            return text.toCharArray();
        }
        List<Object> values = new ArrayList<Object>();
        // Empty text still yields one empty part, as does "1,,2" in the middle; for numbers that
        // part throws NumberFormatException, an IllegalArgumentException.
        for (String part : text.split(",")) {
            String value = part.trim();
            switch (this) {
                case BOOLEAN:
                    // Checked by hand because Boolean.valueOf turns any other text into false.
                    if (!value.equals("true") && !value.equals("false")) {
                        throw new IllegalArgumentException(value);
                    }
                    values.add(Boolean.valueOf(value));
                    break;
                case BYTE:
                    // Values outside the type's range, e.g. "300" for byte, throw
                    // NumberFormatException.
                    values.add(Byte.valueOf(value));
                    break;
                case SHORT:
                    values.add(Short.valueOf(value));
                    break;
                case INTEGER:
                    values.add(Integer.valueOf(value));
                    break;
                case LONG:
                    values.add(Long.valueOf(value));
                    break;
                case FLOAT:
                    values.add(Float.valueOf(value));
                    break;
                case DOUBLE:
                    values.add(Double.valueOf(value));
                    break;
                default:
                    // OBJECT and SCRIPT keep each trimmed part as a string.
                    values.add(value);
            }
        }
        return values;
    }

    @Override
    public String toString() {
        return label;
    }
}
