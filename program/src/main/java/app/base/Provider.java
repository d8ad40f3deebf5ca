package app.base;

/**
 * Gives a value for a key (mostly a node or an edge). Implementations give the four typed
 * getters; the other names that callers use read through them.
 */
public interface Provider {

    Object getValue(Object key);

    int getIntValue(Object key);

    double getDoubleValue(Object key);

    boolean getBooleanValue(Object key);

    /**
     * The aliases below all read through the four typed getters. An implementation that supplies
     * those four serves every name, and overriding one alias changes only that name.
     */
    default Object get(Object key) { return getValue(key); }

    default int getInt(Object key) { return getIntValue(key); }

    default double getDouble(Object key) { return getDoubleValue(key); }

    default boolean getBool(Object key) { return getBooleanValue(key); }

    default int labelOf(Object key) { return getIntValue(key); }

    default double weightOf(Object key) { return getDoubleValue(key); }

    default boolean accept(Object key) { return getBooleanValue(key); }

    default boolean accepts(Object key) { return getBooleanValue(key); }

    default boolean contains(Object key) { return getBooleanValue(key); }

    default boolean isMasked(Object key) { return getBooleanValue(key); }

    default boolean isSelected(Object key) { return getBooleanValue(key); }

    default Object create(Object key) { return getValue(key); }
}
