package com.jidesoft.grid;

/**
 * Stand-in for the commercial JIDE grid's cell span (jide-oss lacks it): the block of cells, from
 * a first row and column, that shows as one.
 */
public class CellSpan {
    private int row;
    private final int column;
    private final int rowSpan;
    private final int columnSpan;

    public CellSpan(int row, int column, int rowSpan, int columnSpan) {
        this.row = row;
        this.column = column;
        this.rowSpan = rowSpan;
        this.columnSpan = columnSpan;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }
}
