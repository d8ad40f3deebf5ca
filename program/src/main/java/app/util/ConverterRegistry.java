package app.util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * The converters between values and text for strings, characters, booleans, numbers (their
 * classes and primitive types) and enums (by constant name). The registry converts these itself.
 */
public final class ConverterRegistry implements TypeFactory {
    private static final ConverterRegistry INSTANCE = new ConverterRegistry();
    private static final Map<Class<?>, Function<String, Object>> PARSERS = new HashMap<>();

    static {
        // Text is its own value.
        parser(s -> s, String.class);
        // Any text other than "true" in any case gives false; this parser never throws.
        parser(Boolean::valueOf, Boolean.class, boolean.class);
        parser(ConverterRegistry::character, Character.class, char.class);
        // The number parsers throw NumberFormatException, an IllegalArgumentException, on bad
        // text.
        parser(Byte::valueOf, Byte.class, byte.class);
        parser(Short::valueOf, Short.class, short.class);
        parser(Integer::valueOf, Integer.class, int.class);
        parser(Long::valueOf, Long.class, long.class);
        parser(Float::valueOf, Float.class, float.class);
        parser(Double::valueOf, Double.class, double.class);
    }

    /**
     * The constructor must not touch PARSERS, which is still unset when INSTANCE is built.
     */
    private ConverterRegistry() {
    }

    public static ConverterRegistry getInstance() { return INSTANCE; }

    /** The converter for values of the class, null when there is none. */
    public StringConverter getConverter(Class type) { return converts(type) ? this : null; }

    public String toText(Object value, Class type) {
        // Null and unsupported values throw; the type argument plays no part.
        if (value == null || !converts(value.getClass())) throw new IllegalArgumentException("no converter for " + value);
        return value instanceof Enum ? ((Enum<?>) value).name() : String.valueOf(value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object fromText(String text, Class type) {
        if (type != null && type.isEnum()) return Enum.valueOf(type, text);
        // An enum constant with a body has its own anonymous subclass, so a value's class can be
        // that subclass and the enum is its superclass.
        if (type != null && type.getSuperclass() != null && type.getSuperclass().isEnum()) return Enum.valueOf(type.getSuperclass(), text);
        Function<String, Object> parser = type == null ? null : PARSERS.get(type);
        if (parser == null) throw new IllegalArgumentException("no converter for " + type);
        // Text that does not parse makes the parser throw.
        return parser.apply(text);
    }

    private static boolean converts(Class<?> type) {
        return type != null && (PARSERS.containsKey(type) || type.isEnum() || type.getSuperclass() != null && type.getSuperclass().isEnum());
    }

    private static Object character(String text) {
        // For example, "ab" and "" both throw; only "a" gives the character 'a'.
        if (text.length() != 1) throw new IllegalArgumentException("not one character: " + text);
        return text.charAt(0);
    }

    private static void parser(Function<String, Object> parser, Class<?>... types) {
        for (Class<?> t : types) PARSERS.put(t, parser);
    }
}
