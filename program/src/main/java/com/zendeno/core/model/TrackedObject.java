package com.zendeno.core.model;

/**
 * A control object of a probe (a connection, a file, a socket …) as the probe's views list it:
 * its id and the description the probe recorded for it.
 */
public class TrackedObject {

    private final long id;
    private final String description;

    /**
     * Immutable. equals is not overridden, so two objects with the same id are not equal.
     */
    public TrackedObject(long id, String description) {
        this.id = id;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
