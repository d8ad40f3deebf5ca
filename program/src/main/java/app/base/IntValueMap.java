package app.base;

/** A map from keys to values with typed access; a provider and setter of its values. */
public interface IntValueMap extends Provider, ValueSetter {

    Object get(Object key);

    void set(Object key, Object value);

    int getInt(Object key);

    void setInt(Object key, int value);

    double getDouble(Object key);

    void setDouble(Object key, double value);

    boolean getBool(Object key);

    void setBool(Object key, boolean value);

    /**
     * The long-named accessors only forward. An implementation supplies get/set and the typed
     * pairs, and these follow.
     */
    default int getIntValue(Object key) { return getInt(key); }

    default void setIntValue(Object key, int value) { setInt(key, value); }

    default Object getValue(Object key) { return get(key); }

    default double getDoubleValue(Object key) { return getDouble(key); }

    default boolean getBooleanValue(Object key) { return getBool(key); }

    default void setValue(Object key, Object value) { set(key, value); }

    default void setDoubleValue(Object key, double value) { setDouble(key, value); }

    default void setBooleanValue(Object key, boolean value) { setBool(key, value); }
}
