package app.base;

/** Stores a value for a key; the counterpart of {@link Provider}. */
public interface ValueSetter {

    void setValue(Object key, Object value);

    void setIntValue(Object key, int value);

    void setDoubleValue(Object key, double value);

    void setBooleanValue(Object key, boolean value);

    /**
     * The short names write through the four typed setters that implementations supply.
     */
    default void set(Object key, Object value) { setValue(key, value); }

    default void setInt(Object key, int value) { setIntValue(key, value); }

    default void setDouble(Object key, double value) { setDoubleValue(key, value); }

    default void setBool(Object key, boolean value) { setBooleanValue(key, value); }
}
