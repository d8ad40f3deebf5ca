package com.zendeno.core.settings.profiling;

/**
 * How CPU data is recorded.
 */
public enum ProfilingMode {
    INSTRUMENTATION("Instrumentation"),
    SAMPLING("Sampling");

    private final String displayName;

    ProfilingMode(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Lists show the display name, not the constant name.
     */
    @Override
    public String toString() {
        return displayName;
    }
}
