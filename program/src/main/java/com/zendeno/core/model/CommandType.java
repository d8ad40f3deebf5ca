package com.zendeno.core.model;

import java.awt.Color;

/**
 * What a bookmark on the time line of a session marks: a bookmark the user added, or an action on
 * the session such as starting a recording. Each kind has its own color on the time line.
 */
public enum CommandType {
    /**
     * Start kinds share one color and stop kinds another, so CPU and probe recordings read alike
     * on the time line; both trigger states share one color too.
     */
    INTERACTIVE("Bookmark", new Color(0x3264c8)),
    HEAP_DUMP("Heap dump", new Color(0x8c3cb4)),
    SNAPSHOT_SAVED("Snapshot saved", new Color(0x505050)),
    RECORD_CPU_START("CPU recording started", new Color(0x32a032)),
    RECORD_CPU_STOP("CPU recording stopped", new Color(0xc83232)),
    RECORD_PROBE_START("Probe recording started", new Color(0x32a032)),
    RECORD_PROBE_STOP("Probe recording stopped", new Color(0xc83232)),
    TRIGGERS_ENABLE("Triggers enabled", new Color(0xdc9614)),
    TRIGGERS_DISABLE("Triggers disabled", new Color(0xdc9614)),
    PROFILING_SETTINGS_UPDATED("Profiling settings updated", new Color(0x14a0a0));

    private final String name;
    private final Color color;

    CommandType(String name, Color color) {
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public Color getColor() {
        return color;
    }

    /**
     * Gives the display name, so lists and labels that print the constant show it instead of the
     * constant's identifier.
     */
    @Override
    public String toString() {
        return name;
    }
}
