package com.welneria.framework.gui.treetable;

import javax.swing.DefaultListSelectionModel;

import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.Row;

/**
 * The selection of a tree table: when a row collapses and selected rows below it go, the collapsed
 * row becomes selected, so the selection is not lost.
 */
public class TreeTableSelectionModel extends DefaultListSelectionModel {
    private final com.jidesoft.grid.TreeTable table;

    public TreeTableSelectionModel(com.jidesoft.grid.TreeTable table) {
        this.table = table;
    }

    @Override
    public void removeIndexInterval(int index0, int index1) {
        // The two bounds may come in either order.
        int first = Math.min(index0, index1);
        boolean selectedGone = false;
        // Selection is checked before the removal, because super shifts the later indices down.
        for (int i = first; i <= Math.max(index0, index1); i++) {
            selectedGone |= isSelectedIndex(i);
        }
        super.removeIndexInterval(index0, index1);
        // The model has already hidden the rows: the one above them is their collapsed parent.
        Row parent = first > 0 ? table.getRowAt(first - 1) : null;
        // The row above takes the selection only when it is collapsed. Rows removed under an
        // expanded row therefore do not select it.
        if (selectedGone && parent instanceof Expandable && !((Expandable) parent).isExpanded()) {
            addSelectionInterval(first - 1, first - 1);
        }
    }
}
