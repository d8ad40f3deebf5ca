package com.zendeno.core.comm;

/**
 * Whether the connection layer prints what it does (the system property zendeno.commDebug).
 */
public class Debug {
    /**
     * Read once when the class loads. Setting the property later has no effect.
     */
    public static final boolean enabled = Boolean.getBoolean("zendeno.commDebug");

    private Debug() {
    }
}
