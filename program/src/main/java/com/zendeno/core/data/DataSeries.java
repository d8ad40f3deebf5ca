package com.zendeno.core.data;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A series of samples over time, each a time (ms of the session) and a value, kept in the order of
 * their indices. Data arrives in blocks: the values of a block go to the indices from its start
 * index on, so a block may also overwrite samples that an earlier block sent.
 */
public class DataSeries implements DataSource {

    private final String name;
    private int[] times = new int[64];
    private long[] values = new long[64];
    private int count;
    private long maxValue;
    private final List<DataListener> listeners = new CopyOnWriteArrayList<>();

    public DataSeries(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Puts the samples of a block at the indices from startIndex on; times[i] is the time of
     * values[i] (a block with fewer times than values repeats its last time). Listeners are told by
     * {@link #fireDataChanged()}.
     */
    public synchronized void addValues(int[] values, int[] times, int startIndex) {
        int end = startIndex + values.length;
        ensureCapacity(end);
        // With count 3 and a block at index 5, indices 3 and 4 become 0 at the block's first time,
        // so no gap keeps stale samples.
        if (startIndex > count && values.length > 0) {
            // samples that no block sent are 0 at the time of the next one
            Arrays.fill(this.values, count, startIndex, 0);
            Arrays.fill(this.times, count, startIndex, times[0]);
        }
        for (int i = 0; i < values.length; i++) {
            this.values[startIndex + i] = values[i];
            // With 3 values and times {100, 200}, the third sample gets time 200.
            this.times[startIndex + i] = times[Math.min(i, times.length - 1)];
        }
        // Taken before count grows. An overwrite may have lowered the maximum, so the whole range
        // is scanned again; an append can only raise it. The maximum never goes below 0, even for
        // negative samples.
        boolean overwrites = startIndex < count;
        if (end > count) {
            count = end;
        }
        if (overwrites) {
            maxValue = 0;
            for (int i = 0; i < count; i++) {
                maxValue = Math.max(maxValue, this.values[i]);
            }
        } else {
            for (int value : values) {
                maxValue = Math.max(maxValue, value);
            }
        }
    }

    private void ensureCapacity(int size) {
        if (size > values.length) {
            // Grows at least twice over: 64 needing 70 becomes 128, and 64 needing 300 becomes
            // 300.
            int capacity = Math.max(size, values.length * 2);
            values = Arrays.copyOf(values, capacity);
            times = Arrays.copyOf(times, capacity);
        }
    }

    @Override
    public synchronized int getSampleCount() {
        return count;
    }

    public synchronized int getTime(int index) {
        return times[index];
    }

    public synchronized long getSample(int index) {
        return values[index];
    }

    /**
     * The index of the last sample at or before the time, -1 if the first sample comes later.
     */
    public synchronized int indexAt(int time) {
        int low = 0;
        // Binary search for the last time at or below the given one, which needs times ascending.
        // With times {10,20,20,30}, time 20 gives 2 and time 5 gives -1.
        int high = count - 1;
        while (low <= high) {
            int middle = (low + high) >>> 1;
            if (times[middle] <= time) {
                low = middle + 1;
            } else {
                high = middle - 1;
            }
        }
        return high;
    }

    @Override
    public synchronized long getMaxValue() {
        return maxValue;
    }

    @Override
    public long getValue(int factor, long value) {
        return value * factor;
    }

    public synchronized void clear() {
        // The arrays keep their size, and listeners are not told.
        count = 0;
        maxValue = 0;
    }

    /**
     * Replaces the samples with those of the other series.
     */
    public void copyFrom(DataSeries other) {
        int[] otherTimes;
        long[] otherValues;
        int otherCount;
        long otherMax;
        // The two locks are taken one after the other, never nested, so two series copying from
        // each other cannot deadlock. Listeners are not told.
        synchronized (other) {
            otherCount = other.count;
            otherTimes = Arrays.copyOf(other.times, otherCount);
            otherValues = Arrays.copyOf(other.values, otherCount);
            otherMax = other.maxValue;
        }
        synchronized (this) {
            ensureCapacity(otherCount);
            System.arraycopy(otherTimes, 0, times, 0, otherCount);
            System.arraycopy(otherValues, 0, values, 0, otherCount);
            count = otherCount;
            maxValue = otherMax;
        }
    }

    @Override
    public void addListener(DataListener listener) {
        listeners.add(listener);
    }

    public void fireDataChanged() {
        for (DataListener listener : listeners) {
            listener.dataChanged(this);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
