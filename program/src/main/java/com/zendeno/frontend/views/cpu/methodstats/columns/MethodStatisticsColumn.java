package com.zendeno.frontend.views.cpu.methodstats.columns;

import com.zendeno.core.model.MethodStatistics;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.ColumnSortType;
import com.zendeno.frontend.views.cpu.methodstats.MethodStatisticsView;

/**
 * A column of the method statistics table: one figure of a method's call durations in the thread
 * status that the view shows.
 */
public abstract class MethodStatisticsColumn extends ColumnDefinition<MethodStatistics> {
    private final MethodStatisticsView view;
    /**
     * False until setDefaultSort(true) is called.
     */
    private boolean defaultSort;

    protected MethodStatisticsColumn(String name, MethodStatisticsView view) {
        super(name);
        this.view = view;
    }

    public MethodStatisticsView getView() {
        return view;
    }

    /** Makes this the column the table is sorted by at first. */
    public MethodStatisticsColumn setDefaultSort(boolean defaultSort) {
        this.defaultSort = defaultSort;
        // Returns this so the call can be chained where the column is made.
        return this;
    }

    @Override
    public boolean isDefaultSortColumn() {
        return defaultSort;
    }

    @Override
    protected ColumnSortType getType() {
        return ColumnSortType.INTEGER_NUMBER;
    }

    /**
     * A new instance on every call, read with the view's current thread status. A change of status
     * shows at once, but every cell walks all the buckets again.
     */
    protected DurationStatistics getStatistics(MethodStatistics statistics) {
        return new DurationStatistics(statistics, view.getThreadStatus());
    }
}
