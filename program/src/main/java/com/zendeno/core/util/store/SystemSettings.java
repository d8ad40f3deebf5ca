package com.zendeno.core.util.store;

/**
 * Tuning values of the analysis, read from system properties with defaults.
 */
public class SystemSettings {
    private SystemSettings() {
    }

    public static int getInt(String name, int defaultValue) {
        // Integer.getInteger also falls back to the default when the property is not a valid
        // number.
        return Integer.getInteger(name, defaultValue);
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        String value = System.getProperty(name);
        // Any value other than "true", in any case, reads as false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
