package app.base;

/** A map from keys to values with typed access. */
public interface IntValueMap {

    Object get(Object key);

    void set(Object key, Object value);

    int getInt(Object key);

    void setInt(Object key, int value);

    double getDouble(Object key);

    void setDouble(Object key, double value);

    boolean getBool(Object key);

    void setBool(Object key, boolean value);

    default int getIntValue(Object key) { return getInt(key); }

    default void setIntValue(Object key, int value) { setInt(key, value); }
}
