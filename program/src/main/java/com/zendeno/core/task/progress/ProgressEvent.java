package com.zendeno.core.task.progress;

import com.zendeno.core.api.progress.ProgressType;

/**
 * The progress of a phase of long-running work: the phase, the name of the work it belongs to,
 * and the percentage done, or -1 when the phase has no measurable progress.
 */
public class ProgressEvent {
    private final ProgressType type;
    private final String label;
    private final int value;

    /**
     * value is a percentage from 0 to 100, or -1. It is stored as given and not checked.
     */
    public ProgressEvent(ProgressType type, String label, int value) {
        this.type = type;
        this.label = label;
        this.value = value;
    }

    public ProgressType getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }
}
