package com.zendeno.core.comm.event;

import com.zendeno.core.api.progress.ProgressType;

import java.util.EventObject;

/**
 * The progress of work that runs in the background for a request: the request's id, the step
 * that runs, its percentage and a message.
 */
public class ProgressNotification extends EventObject {
    /**
     * The fields are final, so each notification is a fixed snapshot of the progress; later
     * progress arrives as a new event.
     */
    private final int count;
    private final ProgressType type;
    private final int value;
    private final String message;

    /**
     * EventObject throws IllegalArgumentException for a null source, so a notification always has
     * a source.
     */
    public ProgressNotification(Object source, int count, ProgressType type, int value, String message) {
        super(source);
        this.count = count;
        this.type = type;
        this.value = value;
        this.message = message;
    }

    /**
     * The id of the request that the work is done for.
     */
    public int getCount() {
        return count;
    }

    /**
     * The step that runs, or null before the first one.
     */
    public ProgressType getType() {
        return type;
    }

    /**
     * The percentage of the step that is done.
     */
    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }
}
