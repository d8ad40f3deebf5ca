package com.zendeno.agent.util.data.series;

/**
 * The values of one series of samples, one value per sampled time.
 */
public class ValueSeries {

    private final int[] values;

    public ValueSeries(int[] values) {
        // Keeps the array itself, not a copy; getValues hands out the same array.
        this.values = values;
    }

    public int[] getValues() {
        return values;
    }
}
