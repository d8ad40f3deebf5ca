package com.zendeno.frontend.settings;

/**
 * A JVM that can't be used for profiling: not found, not checked, or not in the JVM registry.
 */
public class JvmException extends Exception {
    public JvmException(String message) {
        super(message);
    }
}
