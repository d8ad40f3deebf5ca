package com.jidesoft.grid;

import javax.swing.CellEditor;

/**
 * Stand-in for the commercial JIDE grid's cell editor factory (jide-oss lacks it): makes a new
 * editor for each cell that is edited.
 */
public interface CellEditorFactory {
    CellEditor create();
}
