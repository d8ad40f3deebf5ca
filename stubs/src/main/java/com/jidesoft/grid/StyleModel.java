package com.jidesoft.grid;

/**
 * Stand-in for the commercial JIDE grid's style model (jide-oss lacks it): a table model that
 * gives cells their own colours.
 */
public interface StyleModel {
    CellStyle getCellStyleAt(int row, int column);

    boolean isCellStyleOn();
}
