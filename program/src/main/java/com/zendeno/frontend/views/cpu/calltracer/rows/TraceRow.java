package com.zendeno.frontend.views.cpu.calltracer.rows;

import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.Row;
import com.zendeno.core.model.CallTrace;

/**
 * One method entry or exit as a row of the call tracer, below its class row. The traces that the
 * call tracer receives are created as TraceRows (see CallTracerView), so a trace is its own row.
 */
public class TraceRow extends CallTrace implements Row {
    private Expandable parent;

    public TraceRow() {
    }

    public Expandable getParent() {
        return parent;
    }

    public void setParent(Expandable parent) {
        this.parent = parent;
    }

    public int getLevel() {
        // A row whose parent is a Row sits one level below it; a parent that is no Row, or none,
        // gives level 1. A parent at level 1 gives 2.
        return parent instanceof Row ? ((Row) parent).getLevel() + 1 : 1;
    }

    /** Column 0: the row (the renderer shows the method and whether it is an exit), 2: the time. */
    public Object getValueAt(int column) {
        switch (column) {
            case FilterRow.COLUMN_NAME:
                // The whole row goes to the renderer, which needs the method and whether the trace
                // is an exit.
                return this;
            case FilterRow.COLUMN_TIME:
                return Long.valueOf(getTime());
            default:
                return null;
        }
    }
}
