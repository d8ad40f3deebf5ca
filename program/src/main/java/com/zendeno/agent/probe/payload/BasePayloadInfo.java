package com.zendeno.agent.probe.payload;

import com.zendeno.agent.probe.ProbeDescriptor;

import java.util.Collection;

/**
 * A probe payload: its type (the probe ID), its descriptor (the description, or the
 * {@link ProbeDescriptor} under which the agent interned it), its count and its timing. In the agent
 * the data slots hold the timing of the call that the payload belongs to; while the probe's call
 * tree is recorded they are filled by the native agent ({@code ProbeHandler.fillPayloadInfo0}).
 */
public class BasePayloadInfo {
    /** Slot of the payload ID in the data. */
    public static final int ID = 0;
    /** Slot of the start time (nanoseconds, the clock of System.nanoTime). */
    public static final int START_TIME = 1;
    /** Slot of the ID of the thread manager. */
    public static final int THREAD = 2;
    /** Slot of the duration in nanoseconds, set when the call ends. */
    public static final int DURATION = 4;

    /**
     * Seven slots, four of them named above. copyData fills at most all seven.
     */
    protected final long[] data = new long[7];
    private int type;
    private Object descriptor;
    /**
     * A new payload counts as one call. MergeablePayloadInfo's two-argument constructor sets the
     * count to zero instead.
     */
    private int count = 1;
    private boolean deferred;

    public BasePayloadInfo() {
    }

    /**
     * @param descriptor the description, or its {@link ProbeDescriptor}
     */
    public BasePayloadInfo(int type, Object descriptor) {
        this.type = type;
        this.descriptor = descriptor;
    }

    public int getType() {
        return type;
    }

    protected void setType(int type) {
        this.type = type;
    }

    public Object getDescriptor() {
        return descriptor;
    }

    protected void setDescriptor(Object descriptor) {
        this.descriptor = descriptor;
    }

    public String getDescription() {
        // A String descriptor is returned as it is and a null descriptor gives null; a descriptor
        // of any other type fails the cast.
        return descriptor instanceof ProbeDescriptor ? ((ProbeDescriptor)descriptor).getValue() : (String)descriptor;
    }

    public void setDescription(String description) {
        // This replaces any ProbeDescriptor with the plain string, and getDescriptor then returns
        // that string.
        this.descriptor = description;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Whether the payload was completed on another thread than the one that started it.
     */
    public boolean isDeferred() {
        return deferred;
    }

    public void setDeferred() {
        deferred = true;
    }

    /**
     * The payloads recorded within this one, null if there are none.
     */
    public Collection<SecondaryPayloadInfo> getSecondaryPayloads() {
        return null;
    }

    public void copyData(long[] source) {
        // A source longer than seven is cut off. A shorter source leaves the remaining slots as
        // they were.
        System.arraycopy(source, 0, data, 0, Math.min(source.length, data.length));
    }

    /**
     * Starts the timing now on the thread with the manager ID, without payload ID.
     */
    public void start(long threadManagerId) {
        // The ID slot is left as it was.
        data[START_TIME] = System.nanoTime();
        data[THREAD] = threadManagerId;
    }

    public long getTime(int slot) {
        return data[slot];
    }

    public long getThreadManagerId() {
        return data[THREAD];
    }

    /**
     * Sets the duration from the start time to now.
     */
    public void calculateDuration() {
        // Must follow start. For example, a start of 1_000 and a current time of 251_000 give a
        // duration of 250_000 ns.
        data[DURATION] = System.nanoTime() - data[START_TIME];
    }
}
