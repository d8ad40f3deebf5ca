package com.zendeno.frontend.monitors.views;

import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.monitor.MonitorEvent;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.ColumnSortType;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.ui.detail.FilterOption;
import com.zendeno.frontend.views.monitors.history.HistoryTableHost;
import com.zendeno.frontend.views.monitors.history.columns.ClassesDetailTable;
import com.zendeno.frontend.views.monitors.history.columns.MonitorsDetailTable;
import com.zendeno.frontend.views.monitors.history.columns.ThreadsDetailTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The rows of a monitor view: one {@link MonitorEvent} a row, with the time the contention began,
 * its duration, whether the thread waited or was blocked, the monitor, its class and the waiting
 * thread, and (where the details are shown) the owning thread. The rows are filtered by the view's
 * {@link MonitorThresholdFilter}: its text, the kind of contention and the threshold in ms
 * (contentions still going on always pass it).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MonitorTableModel extends SortableTableModel<MonitorEvent> implements HistoryTableHost {

    private final AbstractMonitorView view;
    private boolean ownerColumnsVisible;

    public MonitorTableModel(AbstractMonitorView view, boolean ownerColumnsVisible) {
        super(view);
        this.view = view;
        this.ownerColumnsVisible = ownerColumnsVisible;
        // Runs last because collectColumns reads ownerColumnsVisible. With the flag given here,
        // the owner column is included or left out from the start.
        initialize();
    }

    @Override
    protected boolean shouldInitialize() {
        // The constructor initializes once the flag that collectColumns reads is set.
        return false;
    }

    @Override
    protected void collectColumns(List<ColumnDefinition<MonitorEvent>> columns) {
        columns.add(new StartTimeColumn());
        columns.add(new DurationColumn());
        columns.add(new TypeColumn());
        columns.add(new MonitorsDetailTable());
        columns.add(new ClassesDetailTable());
        columns.add(new ThreadsDetailTable(this));
        if (ownerColumnsVisible) {
            columns.add(new OwnerThreadColumn(this));
        }
    }

    /** Shows or hides the owning thread's column. */
    public void setOwnerColumnsVisible(boolean visible) {
        // The columns are rebuilt only when the flag actually changes, so repeated calls with the
        // same value cost nothing.
        if (visible != ownerColumnsVisible) {
            ownerColumnsVisible = visible;
            rebuildColumns();
            // This follows rebuildColumns, so the view lays out the new column set.
            view.refreshColumns();
        }
    }

    public MonitorEvent getRow(int row) {
        return getRowValue(row);
    }

    public int indexOf(MonitorEvent event) {
        return indexOfRow(event);
    }

    @Override
    public ColumnDefinition<MonitorEvent> findColumn(Class<? extends ColumnDefinition<MonitorEvent>> columnClass) {
        return getColumnByClass(columnClass);
    }

    /** The name of a thread of the session, or its id where the session does not know it. */
    public String getThreadName(long threadId) {
        Map<Long, ThreadInfo> threads = view.getFrontendWindow().getSessionController().getObjectInfoMap();
        // A missing map and an unknown id both lead to the fallback name, for example "Thread 42".
        ThreadInfo info = threads == null ? null : threads.get(threadId);
        return info == null ? "Thread " + threadId : info.getThreadName();
    }

    @Override
    protected ArrayList<?> filterRows(ArrayList<?> list) {
        ArrayList<MonitorEvent> rows = new ArrayList<MonitorEvent>();
        MonitorThresholdFilter filter = (MonitorThresholdFilter) view.getFilter();
        // Without a filter every row is kept, copied into a new list rather than returning the
        // given one.
        if (filter == null) {
            rows.addAll((List<MonitorEvent>) list);
            return rows;
        }
        FilterOption mode = filter.getSelectedOption();
        long threshold = filter.getThreshold();
        for (Object row : list) {
            MonitorEvent event = (MonitorEvent) row;
            // The WAITING mode drops blocked events and the BLOCKING mode keeps only them. Any
            // other mode passes both kinds.
            if (mode == MonitorFilterMode.WAITING && event.isBlocked()) {
                continue;
            }
            if (mode == MonitorFilterMode.BLOCKING && !event.isBlocked()) {
                continue;
            }
            // Only finished events are held to the threshold. With a threshold of 100, a finished
            // 40 ms contention is dropped, one of exactly 100 ms is kept, and a running one is
            // kept whatever its duration.
            if (event.isFinished() && event.getDuration() < threshold) {
                continue;
            }
            // The filter's own accepts check is asked only for rows that passed the mode and
            // threshold checks.
            if (filter.accepts(event)) {
                rows.add(event);
            }
        }
        return rows;
    }

    private static class StartTimeColumn extends ColumnDefinition<MonitorEvent> {
        StartTimeColumn() {
            super("Time");
        }

        @Override
        public Object getValue(MonitorEvent event) {
            // The start time is sorted as a number, not as text.
            return event.getStartTime();
        }

        @Override
        protected ColumnSortType valueType() {
            return ColumnSortType.INTEGER_NUMBER;
        }
    }

    private static class DurationColumn extends ColumnDefinition<MonitorEvent> {
        DurationColumn() {
            super("Duration (ms)");
        }

        @Override
        public Object getValue(MonitorEvent event) {
            // An event still going on has no duration yet, so its cell stays empty.
            return event.isFinished() ? event.getDuration() : null;
        }

        @Override
        protected ColumnSortType valueType() {
            return ColumnSortType.INTEGER_NUMBER;
        }
    }

    private static class TypeColumn extends ColumnDefinition<MonitorEvent> {
        TypeColumn() {
            super("Type");
        }

        @Override
        public Object getValue(MonitorEvent event) {
            return event.isBlocked() ? "blocked" : "waiting";
        }

        @Override
        protected ColumnSortType valueType() {
            return ColumnSortType.STRING;
        }
    }

    private static class OwnerThreadColumn extends ColumnDefinition<MonitorEvent> {
        private final MonitorTableModel model;

        OwnerThreadColumn(MonitorTableModel model) {
            super("Owning Thread");
            this.model = model;
        }

        @Override
        public Object getValue(MonitorEvent event) {
            // An owner id of 0 gives an empty cell without any name lookup.
            return event.getOwnerThreadId() == 0 ? "" : model.getThreadName(event.getOwnerThreadId());
        }

        @Override
        protected ColumnSortType valueType() {
            return ColumnSortType.STRING;
        }
    }
}
