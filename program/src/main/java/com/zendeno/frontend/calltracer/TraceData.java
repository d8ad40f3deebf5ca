package com.zendeno.frontend.calltracer;

import com.jidesoft.grid.Row;
import com.zendeno.frontend.views.cpu.calltracer.rows.MethodRow;

import java.util.List;

/**
 * What the trace table shows after a rebuild: the thread rows, the row to select again (null for
 * none) and the number of traces that passed the hidden filters.
 */
public class TraceData {
    private final List<MethodRow> rows;
    private final Row selectedRow;
    private final int traceCount;

    /**
     * selectedRow may be null; the table then selects nothing after the rebuild.
     */
    public TraceData(List<MethodRow> rows, Row selectedRow, int traceCount) {
        this.rows = rows;
        this.selectedRow = selectedRow;
        this.traceCount = traceCount;
    }

    public List<MethodRow> getRows() {
        return rows;
    }

    public Row getSelectedRow() {
        return selectedRow;
    }

    public int getTraceCount() {
        return traceCount;
    }
}
