package app.util;

import app.base.Provider;

/**
 * A provider that a subclass defines by overriding one or more getters: get, getValue or map for
 * objects, accept, getBool or mapBoolean for booleans, getInt for ints, mapDouble for doubles. The
 * getters it does not override read through the ones it does, converting the value: a number or a
 * boolean (true is 1) to the other, and an object to true when it is true, a number other than 0,
 * or any other non-null object. With nothing overridden every key maps to null, false and 0.
 */
public class ValueMapper implements Provider {
    private static final String[] GETTERS = {"get", "getValue", "map", "accept", "getBool", "mapBoolean", "getInt", "mapDouble"};
    /**
     * One bit per entry of GETTERS: OBJECT is bits 0 to 2 (7), BOOL bits 3 to 5 (56), INT bit 6
     * (64) and DOUBLE bit 7 (128).
     */
    private static final int OBJECT = 7, BOOL = 7 << 3, INT = 1 << 6, DOUBLE = 1 << 7;

    /** For each subclass, a bit per getter of GETTERS that it (or a class above it) overrides. */
    private static final ClassValue<Integer> OVERRIDDEN = new ClassValue<Integer>() {
        protected Integer computeValue(Class<?> type) {
            int bits = 0;
            // Stops below ValueMapper, so its own defaults never count as overridden.
            for (Class<?> c = type; c != ValueMapper.class; c = c.getSuperclass()) {
                for (int i = 0; i < GETTERS.length; i++) {
                    try {
                        // Only a getter with a single Object parameter counts.
                        c.getDeclaredMethod(GETTERS[i], Object.class);
                        bits |= 1 << i;
                    } catch (NoSuchMethodException notHere) {
                        // declared further up, or not at all
                    }
                }
            }
            return bits;
        }
    };

    /**
     * Computed once per class by the ClassValue and shared by all of its instances.
     */
    private final int overridden = OVERRIDDEN.get(getClass());

    public Object get(Object key) { return object(key, 0); }

    public Object getValue(Object key) { return object(key, 1); }

    public Object map(Object key) { return object(key, 2); }

    public boolean accept(Object key) { return bool(key, 3); }

    public boolean getBool(Object key) { return bool(key, 4); }

    public boolean mapBoolean(Object key) { return bool(key, 5); }

    public int getInt(Object key) {
        // Masks its own bit, so getInt never calls itself through the conversion.
        int m = overridden & ~INT;
        if ((m & DOUBLE) != 0) return (int) mapDouble(key);
        // Truncates toward zero: 2.7 gives 2, Boolean true gives 1, any other non-number gives 0.
        if ((m & OBJECT) != 0) return (int) toDouble(object(key, -1));
        return (m & BOOL) != 0 && bool(key, -1) ? 1 : 0;
    }

    public double mapDouble(Object key) {
        int m = overridden & ~DOUBLE;
        if ((m & INT) != 0) return getInt(key);
        if ((m & OBJECT) != 0) return toDouble(object(key, -1));
        return (m & BOOL) != 0 && bool(key, -1) ? 1 : 0;
    }

    public int getIntValue(Object key) { return getInt(key); }

    public double getDoubleValue(Object key) { return mapDouble(key); }

    public boolean getBooleanValue(Object key) { return getBool(key); }

    /** The value from an overridden object getter other than the one numbered self, else converted. */
    private Object object(Object key, int self) {
        // A self of -1 excludes nothing: the converting getter that calls with it has already
        // masked its own bit.
        int m = overridden & ~(self < 0 ? 0 : 1 << self);
        // With several getters overridden, the first in GETTERS order wins.
        if ((m & 1) != 0) return get(key);
        if ((m & 2) != 0) return getValue(key);
        if ((m & 4) != 0) return map(key);
        if ((m & BOOL) != 0) return bool(key, -1);
        if ((m & INT) != 0) return getInt(key);
        if ((m & DOUBLE) != 0) return mapDouble(key);
        return null;
    }

    private boolean bool(Object key, int self) {
        int m = overridden & ~(self < 0 ? 0 : 1 << self);
        if ((m & 8) != 0) return accept(key);
        if ((m & 16) != 0) return getBool(key);
        if ((m & 32) != 0) return mapBoolean(key);
        if ((m & OBJECT) != 0) {
            Object v = object(key, -1);
            // 0.0 gives false and a String gives true; only null gives false among non-numbers
            // other than Boolean.
            return v instanceof Boolean ? (Boolean) v : v instanceof Number ? ((Number) v).doubleValue() != 0 : v != null;
        }
        if ((m & INT) != 0) return getInt(key) != 0;
        return (m & DOUBLE) != 0 && mapDouble(key) != 0;
    }

    private static double toDouble(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : Boolean.TRUE.equals(v) ? 1 : 0;
    }
}
