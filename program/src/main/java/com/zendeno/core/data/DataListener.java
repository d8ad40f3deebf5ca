package com.zendeno.core.data;

/**
 * Is told when the data of a {@link DataSource} changes.
 */
public interface DataListener {

    /**
     * For DataSeries, called on the thread that calls fireDataChanged, once per registration, so a
     * listener added twice is called twice.
     */
    void dataChanged(DataSource source);
}
