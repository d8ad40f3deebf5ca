package com.welneria.framework.gui.treetable.render;

import com.jidesoft.grid.TreeExpandablePanel;
import com.jidesoft.grid.TreeTable;

/** The panel a row's tree cell is drawn in: the cell indented by the row's level, behind its handle. */
public class RowExpandablePanel extends TreeExpandablePanel {
    public RowExpandablePanel(TreeTable table) {
        super(table);
    }
}
