package com.zendeno.core.telemetry.feed;

import com.zendeno.core.data.DataSeries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The series that a chart shows, and the series of their sums when the chart stacks them.
 */
public class DataFeed<S extends DataSeries> {

    private final List<S> seriesList = new ArrayList<>();
    private S totalSeries;

    protected void addSeries(S series) {
        seriesList.add(series);
    }

    protected void setTotalSeries(S totalSeries) {
        this.totalSeries = totalSeries;
    }

    public List<S> getSeriesList() {
        return Collections.unmodifiableList(seriesList);
    }

    /**
     * The sums of the series, null if the feed keeps none.
     */
    public S getTotalSeries() {
        return totalSeries;
    }

    /**
     * The series in their order, the total series last if asked for and kept.
     */
    public Iterator<S> seriesIterator(boolean withTotal) {
        // A copy, so later addSeries calls do not change this iterator and removing through it
        // leaves the feed alone.
        List<S> all = new ArrayList<>(seriesList);
        if (withTotal && totalSeries != null) {
            all.add(totalSeries);
        }
        return all.iterator();
    }

    /**
     * Drops the samples of every series.
     */
    public void reset() {
        // The total is included, so its sums are cleared too.
        Iterator<S> iterator = seriesIterator(true);
        while (iterator.hasNext()) {
            iterator.next().clear();
        }
    }

    /**
     * Takes the samples of the other feed's series, series by series.
     */
    public void copyFrom(DataFeed<? extends S> other) {
        // Pairs series by position, totals last, and stops when either feed runs out; when the
        // feeds differ in shape, the extra series keep their samples.
        Iterator<S> target = seriesIterator(true);
        Iterator<? extends S> source = other.seriesIterator(true);
        while (target.hasNext() && source.hasNext()) {
            target.next().copyFrom(source.next());
        }
    }

    /**
     * Tells the listeners of each series that its data changed.
     */
    public void fireDataChanged() {
        Iterator<S> iterator = seriesIterator(true);
        while (iterator.hasNext()) {
            iterator.next().fireDataChanged();
        }
    }
}
