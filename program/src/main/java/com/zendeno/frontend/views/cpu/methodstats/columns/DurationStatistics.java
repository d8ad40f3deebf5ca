package com.zendeno.frontend.views.cpu.methodstats.columns;

import com.zendeno.core.model.MethodStatistics;
import com.zendeno.core.settings.profiling.ThreadStatus;

/**
 * The figures of the method statistics table for one method in one thread status, worked out from
 * the method's duration buckets (each bucket: the lower bound of its durations and the number of
 * calls): the number of calls, the shortest, longest, average and median duration, the standard
 * deviation and the outlier coefficient. The average is the recorded total time over the calls;
 * the other durations are bucket bounds.
 */
public class DurationStatistics {
    private final long count;
    private final long totalTime;
    private final long minimum;
    private final long maximum;
    private final long median;
    private final double standardDeviation;

    public DurationStatistics(MethodStatistics statistics, ThreadStatus threadStatus) {
        MethodStatistics.Bucket[] buckets = statistics.getBuckets();
        totalTime = statistics.getTotalTime(threadStatus);

        long calls = 0;
        long min = 0;
        long max = 0;
        // Taking the first and last non-empty buckets as the shortest and longest relies on the
        // buckets being in ascending duration order. Empty buckets are skipped so they don't widen
        // the range.
        for (MethodStatistics.Bucket bucket : buckets) {
            int bucketCount = bucket.getCount(threadStatus);
            if (bucketCount > 0) {
                if (calls == 0)
                    min = bucket.getDuration();
                max = bucket.getDuration();
                calls += bucketCount;
            }
        }
        count = calls;
        minimum = min;
        maximum = max;

        long medianDuration = 0;
        long reached = 0;
        for (MethodStatistics.Bucket bucket : buckets) {
            reached += bucket.getCount(threadStatus);
            // The first bucket where the running count reaches half the calls gives the median.
            // For example, counts 3, 2, 5 with 10 calls: 6 < 10, then 10 >= 10, so the second
            // bucket. With no calls the median stays 0.
            if (count > 0 && reached * 2 >= count) {
                medianDuration = bucket.getDuration();
                break;
            }
        }
        median = medianDuration;

        // Deviations are measured from the truncated average of the recorded total, not from the
        // mean of the bucket bounds.
        double mean = getAverage();
        double squares = 0;
        for (MethodStatistics.Bucket bucket : buckets) {
            double deviation = bucket.getDuration() - mean;
            // Empty buckets add nothing. The int count times a double keeps the sum in floating
            // point.
            squares += bucket.getCount(threadStatus) * deviation * deviation;
        }
        // Divides by the number of calls, not calls minus one. The 0 guard avoids 0/0 giving NaN.
        standardDeviation = count == 0 ? 0 : Math.sqrt(squares / count);
    }

    public long getCount() {
        return count;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public long getMinimum() {
        return minimum;
    }

    public long getMaximum() {
        return maximum;
    }

    public long getAverage() {
        // Integer division: a total of 10 over 3 calls gives 3.
        return count == 0 ? 0 : totalTime / count;
    }

    public long getMedian() {
        return median;
    }

    public double getStandardDeviation() {
        return standardDeviation;
    }

    /**
     * How far the longest call lies beyond the average, in multiples of the average: 0 when all
     * calls take the same time.
     */
    public double getOutlierCoefficient() {
        long average = getAverage();
        // For example, average 100 and maximum 250 give 1.5. The result can be negative, because
        // the maximum is a bucket's lower bound while the average comes from recorded times.
        return average == 0 ? 0 : (double) (maximum - average) / average;
    }
}
