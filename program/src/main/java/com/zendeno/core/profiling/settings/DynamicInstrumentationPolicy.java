package com.zendeno.core.profiling.settings;

/**
 * How a session instruments the classes of its working set.
 */
public enum DynamicInstrumentationPolicy {
    /**
     * The only policy, so every session instruments dynamically.
     */
    DYNAMIC_INSTRUMENTATION
}
