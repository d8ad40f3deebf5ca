package com.zendeno.frontend.views.threads.columns;

import com.zendeno.core.model.ThreadInfo;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.threads.ThreadMonitorView;

/**
 * A column of the thread monitor's table. The table sorts by its primary column first; a column
 * can be made sortable or not where it is added.
 */
public abstract class ThreadColumn extends ColumnDefinition<ThreadInfo> {
    private final ThreadMonitorView view;
    /**
     * Columns are not primary and are sortable until set otherwise. The setters return this so
     * they chain where columns are added.
     */
    private boolean primary;
    private boolean sortable = true;

    protected ThreadColumn(String name, ThreadMonitorView view) {
        super(name);
        this.view = view;
    }

    protected ThreadMonitorView getView() {
        return view;
    }

    public ThreadColumn setPrimary(boolean primary) {
        this.primary = primary;
        return this;
    }

    public ThreadColumn setSortable(boolean sortable) {
        this.sortable = sortable;
        return this;
    }

    @Override
    public boolean isDefaultSortColumn() {
        // Only a column marked primary is the table's default sort column.
        return primary;
    }

    @Override
    protected boolean isSortable() {
        return sortable;
    }
}
