package com.zendeno.core.data.results;

import com.zendeno.core.data.DataSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * The series a probe tracker records for one tracked item: one series for each value the
 * item has, and, with more than one, a series of their sum.
 */
public abstract class TrackingResult {
    private final List<DataSeries> seriesList = new ArrayList<>();
    private DataSeries totalSeries;

    /**
     * The names of the item's series, in the order the tracking data sends their values.
     */
    protected abstract List<String> getSeriesNames();

    /**
     * Makes the series; called once, before data arrives.
     */
    public void initialize() {
        // Series are added in the order of the names, which must be the order in which the
        // tracking data sends their values.
        for (String name : getSeriesNames()) {
            seriesList.add(new DataSeries(name));
        }
        // A total is made only for two or more series. With one series it would only repeat that
        // series.
        if (seriesList.size() > 1) {
            totalSeries = new DataSeries("Total");
        }
    }

    public List<DataSeries> getSeriesList() {
        return seriesList;
    }

    /**
     * The sum of the series, null with only one series.
     */
    public DataSeries getTotalSeries() {
        return totalSeries;
    }

    public void fireDataChanged() {
        for (DataSeries series : seriesList) {
            series.fireDataChanged();
        }
        // totalSeries is null before initialize and with a single series.
        if (totalSeries != null) {
            totalSeries.fireDataChanged();
        }
    }
}
