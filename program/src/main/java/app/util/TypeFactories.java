package app.util;

/** The type factories of the library. */
public final class TypeFactories {

    /**
     * No instances.
     */
    private TypeFactories() {
    }

    /** The factory for strings, characters, booleans, numbers and enums: the {@link ConverterRegistry}. */
    public static TypeFactory getDefault() { return ConverterRegistry.getInstance(); }
}
