package com.zendeno.core.settings.profiling;

/**
 * The hand-overs between threads that request tracking follows.
 */
public enum RequestTrackingType {
    THREAD_START("Thread start");

    private final String displayName;

    RequestTrackingType(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
