package com.zendeno.agent.probe.payload;

import com.zendeno.agent.probe.ProbeBase;

import java.io.DataInput;
import java.io.IOException;

/**
 * A payload as the GUI shows it: payloads of equal type and description are merged by adding their
 * counts and times. The times are kept in columns by thread state ({@link #RUNNABLE} ..
 * {@link #NET_IO}) and in the column {@link #TOTAL} for all states, in microseconds.
 */
public class MergeablePayloadInfo extends BasePayloadInfo {
    public static final int RUNNABLE = 0;
    public static final int WAITING = 1;
    public static final int BLOCKED = 2;
    public static final int NET_IO = 3;
    public static final int TOTAL = 4;

    private final long[] times = new long[TOTAL + 1];
    private long timeStamp;

    public MergeablePayloadInfo() {
    }

    public MergeablePayloadInfo(int type, Object descriptor) {
        super(type, descriptor);
        // A count of zero, where the base default is one, so that merging into this payload adds
        // only the merged counts.
        setCount(0);
    }

    /**
     * @param runnableTime the runnable time
     * @param totalTime the time in all thread states
     */
    public MergeablePayloadInfo(int type, Object descriptor, long count, int runnableTime, int totalTime) {
        super(type, descriptor);
        // Counts above Integer.MAX_VALUE are cut by the int cast.
        setCount((int)count);
        times[RUNNABLE] = runnableTime;
        times[TOTAL] = totalTime;
    }

    /**
     * A copy of a payload that the agent recorded, with its duration as total time.
     */
    public MergeablePayloadInfo(BasePayloadInfo payload) {
        super(payload.getType(), payload.getDescriptor());
        setCount(payload.getCount());
        // Nanoseconds become microseconds, truncated: 2_500_999 ns gives 2_500 us. The other
        // columns stay zero.
        times[TOTAL] = payload.getTime(DURATION) / 1000;
        // The start time is converted to microseconds on the same nanoTime clock.
        timeStamp = payload.getTime(START_TIME) / 1000;
    }

    /**
     * A payload of the same type and descriptor, with no count and no times.
     */
    public MergeablePayloadInfo createEmptyCopy() {
        return new MergeablePayloadInfo(getType(), getDescriptor());
    }

    /**
     * Reads the payload: type, descriptor ID (resolved by the probe base), count, time stamp, the
     * number of time columns and the times.
     *
     * @param limit the most secondary payloads that are kept
     */
    public void read(DataInput input, ProbeBase probeDescriptors, int limit) throws IOException {
        setType(input.readInt());
        setDescriptor(probeDescriptors.getProbeDescriptor(input.readInt()));
        setCount(input.readInt());
        timeStamp = input.readLong();
        // The count is an unsigned byte from 0 to 255. Columns beyond the five kept are still read
        // and then dropped. Missing columns keep their current values.
        int columns = input.readUnsignedByte();
        for (int i = 0; i < columns; i++) {
            long time = input.readLong();
            if (i < times.length) {
                times[i] = time;
            }
        }
    }

    @Override
    public long getTime(int column) {
        // This takes a column index, not a data slot. Because DURATION and TOTAL are both 4,
        // getTime(DURATION) returns the total column.
        return times[column];
    }

    public void add(MergeablePayloadInfo other) {
        setCount(getCount() + other.getCount());
        for (int i = 0; i < times.length; i++) {
            times[i] += other.times[i];
        }
        // The later of the two time stamps is kept.
        timeStamp = Math.max(timeStamp, other.timeStamp);
    }

    public void subtract(MergeablePayloadInfo other) {
        // The time stamp is left as it is, so subtracting an added payload restores the count and
        // times but not the time stamp.
        setCount(getCount() - other.getCount());
        for (int i = 0; i < times.length; i++) {
            times[i] -= other.times[i];
        }
    }

    /**
     * Merges an equal payload into this one.
     */
    public void merge(MergeablePayloadInfo other) {
        add(other);
    }

    public void multiplyTime(double factor) {
        for (int i = 0; i < times.length; i++) {
            // Each column is scaled and truncated toward zero: 999 with a factor of 0.5 gives 499.
            times[i] = (long)(times[i] * factor);
        }
    }

    public long getRunnableMicro() {
        return times[RUNNABLE];
    }

    public long getWaitingMicro() {
        return times[WAITING];
    }

    public long getBlockedMicro() {
        return times[BLOCKED];
    }

    public long getNetioMicro() {
        return times[NET_IO];
    }

    public long getTimeStampMicro() {
        return timeStamp;
    }

    public boolean equals(Object o) {
        if (!(o instanceof MergeablePayloadInfo)) {
            return false;
        }
        MergeablePayloadInfo other = (MergeablePayloadInfo)o;
        // Only type and description decide equality; counts and times do not. Through
        // String.valueOf, a null description equals the text "null".
        return getType() == other.getType() && String.valueOf(getDescription()).equals(String.valueOf(other.getDescription()));
    }

    public int hashCode() {
        // Consistent with equals: the same type and description give the same hash.
        return getType() * 31 + String.valueOf(getDescription()).hashCode();
    }

    public String toString() {
        return getDescription() + ": " + getCount() + ", " + times[TOTAL] + " us";
    }
}
