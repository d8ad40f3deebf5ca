/*
 * Tree table model for reference trees that always turns cell spanning on. Every row that is not a
 * ReferenceRow, such as a placeholder row, is drawn as one cell spanning all columns.
 */
package com.zendeno.frontend.heapwalker.references;

import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.SpanModel;
import com.zendeno.frontend.table.TreeTableModel2;

public class ReferenceTableModel extends TreeTableModel2<ReferenceModel> implements SpanModel {
    private CellSpan span;

    public ReferenceTableModel(ReferenceModel treeModel) {
        super(treeModel);
        // A single span is reused for every row; it starts at column 0 and covers as many columns
        // as the tree model reported at construction.
        span = new CellSpan(0, 0, 1, treeModel.getColumnCount());
    }

    @Override
    public CellSpan getCellSpanAt(int row, int column) {
        Object rowObject = this.getRowAt(row);

        if (!(rowObject instanceof ReferenceRow)) {
            // Only the row is changed, so every caller gets the same span object, and it moves on
            // the next call.
            span.setRow(row);
            return span;
        }
        return null;
    }

    @Override
    public boolean isCellSpanOn() {
        return true;
    }

    @Override
    public boolean isPlaceholder(Row row) {
        return row instanceof PlaceholderRow;
    }
}
