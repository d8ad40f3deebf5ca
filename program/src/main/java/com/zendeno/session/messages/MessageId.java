package com.zendeno.session.messages;

import com.welneria.framework.util.KeyedEnum;

/**
 * The messages and questions that the user can hide with "Don't show again". The settings store
 * each by its name.
 */
public enum MessageId implements KeyedEnum {
    QUICKSTART("Quickstart dialog on startup"),
    EXIT_APPLICATION_WARNING("Confirm exit"),
    CLOSE_SESSION_WARNING("Confirm closing a session"),
    CLOSE_SNAPSHOT_WARNING("Confirm closing a snapshot"),
    SESSION_OPEN_WARNING("Delayed change of session settings"),
    APPLY_PROFILING_SETTINGS_QUESTION("When to apply changed profiling settings"),
    QUICK_ATTACH_SAVE_SESSION("Create a session after attaching"),
    CONFIG_SYNC_MESSAGE("Config synchronization succeeded"),
    CONFIG_SYNC_WARNING("Config synchronization may not be required"),
    VM_EXIT_WARNING("Profiled JVM has exited"),
    VM_CRASH_WARNING("Profiled JVM has crashed"),
    SNAPSHOT_TYPE_WARNING("HPROF snapshots lack references"),
    JPANALYZE_INFO("Snapshot was not pre-analyzed"),
    CALL_TRACER_ATTACH_WARNING("Call tracer after attaching"),
    CPU_ALLOC_WARNING("CPU and allocation recording at the same time"),
    SELECTION_STEPS_EXPORT("Export of selection steps"),
    HIDE_NODE("Hiding a node"),
    ADD_FILTER_MESSAGE("Adding a filter"),
    ADD_IGNORED_MESSAGE("Ignoring a method");

    private final String description;

    MessageId(String description) {
        this.description = description;
    }

    /**
     * The stored key is the constant's name, so renaming a constant drops the user's saved "Don't
     * show again" choice for it.
     */
    @Override
    public String getKey() {
        return name();
    }

    @Override
    public Enum[] getEnumValues() {
        return values();
    }

    /**
     * This returns the human-readable description for display. Use getKey, not toString, wherever
     * a stable key is needed.
     */
    @Override
    public String toString() {
        return description;
    }
}
