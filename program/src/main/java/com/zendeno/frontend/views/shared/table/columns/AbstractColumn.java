package com.zendeno.frontend.views.shared.table.columns;

import com.zendeno.core.model.TableRow;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.ColumnSortType;
import com.zendeno.frontend.views.heapwalker.sets.objects.ObjectTable;

/**
 * A column of a heap walker object table: its rows are the table's rows (object groups), its
 * type, by which it sorts and aligns, is {@link #getFilterType()}.
 */
public abstract class AbstractColumn extends ColumnDefinition<TableRow> {
    private final ObjectTable table;

    protected AbstractColumn(String name, ObjectTable table) {
        super(name);
        this.table = table;
    }

    /** The table the column belongs to. */
    public ObjectTable getTable() {
        return table;
    }

    /** The column's type; text by default. */
    protected ColumnSortType getFilterType() {
        // Subclasses override this to change how the column sorts and aligns.
        return ColumnSortType.STRING;
    }

    @Override
    protected ColumnSortType valueType() {
        // Delegates so that getFilterType is the only thing to override.
        return getFilterType();
    }
}
