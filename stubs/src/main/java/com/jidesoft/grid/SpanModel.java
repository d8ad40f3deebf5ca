package com.jidesoft.grid;

/**
 * Stand-in for the commercial JIDE grid's span model (jide-oss lacks it): a table model that joins
 * cells; null from getCellSpanAt leaves a cell alone.
 */
public interface SpanModel {
    CellSpan getCellSpanAt(int row, int column);

    boolean isCellSpanOn();
}
