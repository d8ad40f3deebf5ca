package com.zendeno.agent.probe.payload;

/**
 * A probe payload in the making: its description and the timing data of the call that it belongs
 * to. The data slots are filled by the native agent ({@code ProbeHandler.fillPayloadInfo0}).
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

    protected final long[] data = new long[7];
    private final int type;
    private String description;
    private int count = 1;

    public BasePayloadInfo(int type, String description) {
        this.type = type;
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void copyData(long[] source) {
        System.arraycopy(source, 0, data, 0, Math.min(source.length, data.length));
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
        data[DURATION] = System.nanoTime() - data[START_TIME];
    }
}
