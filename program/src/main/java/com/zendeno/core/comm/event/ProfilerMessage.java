package com.zendeno.core.comm.event;

import com.zendeno.core.snapshot.ProfilingData;

import java.util.EventObject;

/**
 * Data of the session handed to the {@link MessageListener}s of the views.
 */
public class ProfilerMessage extends EventObject {
    private final ProfilingData data;

    public ProfilerMessage(Object source, ProfilingData data) {
        super(source);
        this.data = data;
    }

    public ProfilingData getData() {
        return data;
    }

    /**
     * Another name for getData.
     */
    public ProfilingData getPayload() {
        return data;
    }

    /**
     * The request that the data answers.
     */
    public int getRequestId() {
        // Requires data: a message made with null data throws NullPointerException here.
        return data.getEventId();
    }
}
