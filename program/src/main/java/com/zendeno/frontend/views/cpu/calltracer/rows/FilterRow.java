package com.zendeno.frontend.views.cpu.calltracer.rows;

import com.jidesoft.grid.DefaultExpandableRow;
import com.zendeno.frontend.views.cpu.calltracer.filter.HiddenFilter;

/**
 * A group row of the call tracer (thread, package or class): the traces below it share its key,
 * and hiding the row hides them with the row's filter. Columns: 0 the row itself (the table's
 * renderer names it), 1 the number of traces, 2 the time of the first trace, 3 the time from the
 * first to the last trace.
 */
public abstract class FilterRow<K> extends DefaultExpandableRow {
    public static final int COLUMN_NAME = 0;
    public static final int COLUMN_COUNT = 1;
    public static final int COLUMN_TIME = 2;
    public static final int COLUMN_DURATION = 3;

    private final K key;
    private final long startTime;
    private long endTime;
    private int traceCount;
    private boolean finished;

    protected FilterRow(K key, long startTime) {
        this.key = key;
        this.startTime = startTime;
        // The end starts at the start, so the duration is 0 until update runs.
        this.endTime = startTime;
    }

    public K getKey() {
        return key;
    }

    /** The filter that hides the traces of this row. */
    public abstract HiddenFilter getFilter();

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getTraceCount() {
        return traceCount;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Counts the traces below the row again and takes the time of the last one. */
    public void update() {
        int count = 0;
        long end = startTime;
        for (int i = 0; i < getChildrenCount(); i++) {
            Object child = getChildAt(i);
            // Nested group rows are updated first, recursively, so their counts and ends feed this
            // row.
            if (child instanceof FilterRow) {
                FilterRow<?> row = (FilterRow<?>) child;
                row.update();
                count += row.getTraceCount();
                // The latest end wins. For example, start 100 with children ending at 250 and 180
                // gives end 250 and duration 150.
                end = Math.max(end, row.getEndTime());
            } else if (child instanceof TraceRow) {
                count++;
                end = Math.max(end, ((TraceRow) child).getTime());
            }
        }
        traceCount = count;
        endTime = end;
    }

    /** Called when the next trace starts another row: the counts are final. */
    public void finish() {
        update();
        // Set only after the final update, so a finished row's counts are complete.
        finished = true;
    }

    public Object getValueAt(int column) {
        switch (column) {
            case COLUMN_NAME:
                return this;
            case COLUMN_COUNT:
                return Integer.valueOf(traceCount);
            case COLUMN_TIME:
                return Long.valueOf(startTime);
            case COLUMN_DURATION:
                // The duration is end minus start; it is 0 for a row whose traces all share its
                // start time.
                return Long.valueOf(endTime - startTime);
            default:
                // Columns outside 0 to 3 have no value.
                return null;
        }
    }
}
