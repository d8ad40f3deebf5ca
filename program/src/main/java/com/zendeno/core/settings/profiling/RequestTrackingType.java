package com.zendeno.core.settings.profiling;

import java.util.Collection;
import java.util.EnumSet;

/**
 * The hand-overs between threads that request tracking follows.
 */
public enum RequestTrackingType {
    THREAD_START("Thread start", "Threads started with Thread.start()"),
    EXECUTORS("Executors", "Tasks handed to executors and run on their threads"),
    AWT("AWT", "Runnables posted to the AWT event dispatch thread"),
    SWT("SWT", "Runnables posted to the SWT user interface thread"),
    RMI("RMI", "Remote method calls"),
    REMOTE_EJB("Remote EJB", "Calls of remote Enterprise JavaBeans");

    private final String displayName;
    private final String description;

    RequestTrackingType(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    /**
     * The set of the given types, empty for none.
     */
    public static EnumSet<RequestTrackingType> toEnumSet(Collection<RequestTrackingType> types) {
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, so the empty case
        // needs noneOf. A new set is returned either way.
        return types.isEmpty() ? EnumSet.noneOf(RequestTrackingType.class) : EnumSet.copyOf(types);
    }

    public String getDescription() {
        return description;
    }

    /**
     * The short name; the longer text comes from getDescription.
     */
    @Override
    public String toString() {
        return displayName;
    }
}
