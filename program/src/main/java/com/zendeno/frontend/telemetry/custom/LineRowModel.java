/*
 * Table row for one telemetry line. The NAME column yields the line object itself, which
 * LineNameRenderer then draws.
 */
package com.zendeno.frontend.telemetry.custom;

import com.welneria.framework.gui.table.model.KeyedRowModel;
import com.zendeno.session.telemetry.TelemetryLine;

public class LineRowModel extends KeyedRowModel<ColumnKey> {

    private TelemetryLine line;

    public LineRowModel(TelemetryLine line) {
        this.line = line;
    }

    public TelemetryLine getLine() {
        return line;
    }

    @Override
    protected Object getValue(ColumnKey columnKey) {
        switch (columnKey) {
            case NAME:
                return line;
            default:
                // A key without a case throws and names the key, so every new ColumnKey constant
                // needs a case here.
                throw new RuntimeException(columnKey.name());
        }
    }

    @Override
    protected Class<ColumnKey> getKeyClass() {
        return ColumnKey.class;
    }
}
