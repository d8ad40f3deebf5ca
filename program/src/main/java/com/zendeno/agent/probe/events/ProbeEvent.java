package com.zendeno.agent.probe.events;

import com.zendeno.agent.probe.context.ProbeContext2;

/**
 * A single event of a probe: type, description, start time, duration and thread, and an optional
 * value such as an exception or status code.
 */
public class ProbeEvent {
    private final int probeId;
    private final int type;
    /**
     * The only field that is not final, because setDescription replaces it after construction.
     */
    private String description;
    private final long startTime;
    private final long duration;
    private final long threadId;
    private final Object value;

    /**
     * Nothing is checked here: description and value may be null, and every number is stored as
     * given.
     */
    public ProbeEvent(int probeId, int type, String description, long startTime, long duration, long threadId, Object value) {
        this.probeId = probeId;
        this.type = type;
        this.description = description;
        this.startTime = startTime;
        this.duration = duration;
        this.threadId = threadId;
        this.value = value;
    }

    /**
     * @param context the probe context of the event
     */
    public void setDescription(ProbeContext2 context, String description) {
        this.description = description;
    }

    public int getProbeId() {
        return probeId;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getThreadId() {
        return threadId;
    }

    public Object getValue() {
        return value;
    }
}
