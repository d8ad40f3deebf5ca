package com.zendeno.core.model;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.io.Transferable;
import com.zendeno.core.settings.profiling.ThreadStatus;

import java.io.IOException;

/**
 * The distribution of the call durations of one method, as the agent records method statistics:
 * the method id, the width of a duration bucket, the total time in each thread status, and the
 * buckets (a duration and the count of calls in each thread status), sorted by duration.
 */
public class MethodStatistics implements Transferable {

    private long methodId;
    private long bucketWidth;
    /**
     * One total per thread status, indexed by the status id, so the array length follows the
     * ThreadStatus enum on both the writing and the reading side.
     */
    private long[] totalTimes = new long[ThreadStatus.values().length];
    private Bucket[] buckets = new Bucket[0];

    public long getMethodId() {
        return methodId;
    }

    public long getBucketWidth() {
        return bucketWidth;
    }

    public long getTotalTime(ThreadStatus threadStatus) {
        return totalTimes[threadStatus.getId()];
    }

    /**
     * This returns the array itself, so changes made by a caller reach this object.
     */
    public Bucket[] getBuckets() {
        return buckets;
    }

    /**
     * The read order must mirror write exactly: id, width, one long per status, the bucket count,
     * then each bucket's duration followed by one int per status.
     */
    @Override
    public void read(AgentInput input, int version) throws IOException {
        methodId = input.readId();
        bucketWidth = input.readLong();
        for (int i = 0; i < totalTimes.length; i++) {
            totalTimes[i] = input.readLong();
        }
        // A count of 0 leaves an empty array rather than null.
        buckets = new Bucket[input.readInt()];
        for (int i = 0; i < buckets.length; i++) {
            buckets[i] = new Bucket(input.readLong());
            for (int j = 0; j < buckets[i].counts.length; j++) {
                buckets[i].counts[j] = input.readInt();
            }
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        output.writeId(methodId);
        output.writeLong(bucketWidth);
        for (long totalTime : totalTimes) {
            output.writeLong(totalTime);
        }
        output.writeInt(buckets.length);
        for (Bucket bucket : buckets) {
            output.writeLong(bucket.duration);
            for (int count : bucket.counts) {
                output.writeInt(count);
            }
        }
    }

    /**
     * The calls of one duration (the lower bound of the bucket).
     */
    public static class Bucket {
        private final long duration;
        /**
         * Counts are indexed by status id, the same way as totalTimes.
         */
        private final int[] counts = new int[ThreadStatus.values().length];

        Bucket(long duration) {
            this.duration = duration;
        }

        public long getDuration() {
            return duration;
        }

        public int getCount(ThreadStatus threadStatus) {
            return counts[threadStatus.getId()];
        }
    }
}
