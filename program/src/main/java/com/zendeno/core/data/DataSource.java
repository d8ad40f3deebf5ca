package com.zendeno.core.data;

/**
 * The data that a row of a telemetry chart shows: samples over time; it tells its
 * {@link DataListener}s of changes.
 */
public interface DataSource {

    void addListener(DataListener listener);

    /**
     * For DataSeries, indices 0 to this count minus 1 hold samples; clear sets it to 0.
     */
    int getSampleCount();

    /**
     * The largest value of the samples, 0 without samples.
     */
    long getMaxValue();

    /**
     * A chart value in the data's own unit, times the factor.
     */
    long getValue(int factor, long value);
}
