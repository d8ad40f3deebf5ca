package app.base;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

/**
 * The maps of the library: values held in a hash map, or in an array (int[], double[], boolean[]
 * or Object[]) indexed by the index() of the node or edge. A missing value reads as null, 0 or
 * false. Node maps and edge maps are of two subclasses, so a map can be told apart by its class;
 * a plain ValueMap holds values for any keys.
 */
public class ValueMap implements Provider, ValueSetter, IntValueMap {
    private final Map<Object, Object> values;
    private final Object array;

    /**
     * Hash-backed, so any key works. The array-backed form needs Node2 or Edge keys.
     */
    public ValueMap() {
        this(null);
    }

    /**
     * With an array, values live in it by index and no hash map is made. The array's element type
     * decides what set() can store.
     */
    ValueMap(Object array) {
        this.array = array;
        this.values = array == null ? new HashMap<>() : null;
    }

    /**
     * The key must be an Edge or a Node2, or the cast throws ClassCastException. Its index must
     * lie within the array.
     */
    private static int slot(Object key) {
        return key instanceof Edge ? ((Edge) key).index : ((Node2) key).index;
    }

    public Object get(Object key) {
        // Array.get boxes primitive elements, so an int[] map reads back an Integer, and a
        // boolean[] map reads back a Boolean.
        return array == null ? values.get(key) : Array.get(array, slot(key));
    }

    /**
     * Into a boolean[] only Boolean.TRUE stores true. Into an int[] or double[], null stores 0 and
     * a non-Number throws ClassCastException. An int[] truncates a double: 2.7 is stored as 2.
     */
    public void set(Object key, Object value) {
        if (array == null) {
            values.put(key, value);
        } else if (array instanceof Object[]) {
            ((Object[]) array)[slot(key)] = value;
        } else if (array instanceof boolean[]) {
            ((boolean[]) array)[slot(key)] = Boolean.TRUE.equals(value);
        } else if (array instanceof int[]) {
            ((int[]) array)[slot(key)] = value == null ? 0 : ((Number) value).intValue();
        } else {
            ((double[]) array)[slot(key)] = value == null ? 0 : ((Number) value).doubleValue();
        }
    }

    /**
     * Null, Booleans and other non-numbers all read as 0.
     */
    public int getInt(Object key) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public double getDouble(Object key) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    /**
     * Only a stored Boolean.TRUE reads as true.
     */
    public boolean getBool(Object key) { return Boolean.TRUE.equals(get(key)); }

    /**
     * These typed setters box the value and go through set(), so the array's type still decides
     * what is stored.
     */
    public void setInt(Object key, int value) { set(key, value); }

    public void setDouble(Object key, double value) { set(key, value); }

    public void setBool(Object key, boolean value) { set(key, value); }

    public Object getValue(Object key) { return get(key); }

    public int getIntValue(Object key) { return getInt(key); }

    public double getDoubleValue(Object key) { return getDouble(key); }

    public boolean getBooleanValue(Object key) { return getBool(key); }

    public void setValue(Object key, Object value) { set(key, value); }

    public void setIntValue(Object key, int value) { setInt(key, value); }

    public void setDoubleValue(Object key, double value) { setDouble(key, value); }

    public void setBooleanValue(Object key, boolean value) { setBool(key, value); }

    /** A node map, held in a hash map when array is null. */
    public static final class Nodes extends ValueMap implements NodeIntMap {
        public Nodes(Object array) { super(array); }
    }

    /** An edge map, held in a hash map when array is null. */
    public static final class Edges extends ValueMap implements EdgeDoubleMap {
        public Edges(Object array) { super(array); }
    }
}
