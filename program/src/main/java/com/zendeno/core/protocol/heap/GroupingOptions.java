package com.zendeno.core.protocol.heap;

/**
 * How the heap walker groups the objects of a selection and filters the allocations it asks for
 * (what {@code SessionController} passes as the allocation filter). A queued selection keeps a copy,
 * so that later edits of the caller's options don't change it; no option is set by the views yet.
 */
public class GroupingOptions {

    /**
     * Takes over the options of the other; returns this.
     */
    public GroupingOptions copyFrom(GroupingOptions other) {
        // The class holds no options yet, so there is nothing to take over; it returns this so
        // calls can be chained.
        return this;
    }
}
