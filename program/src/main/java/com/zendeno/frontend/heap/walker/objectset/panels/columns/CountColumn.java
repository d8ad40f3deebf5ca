package com.zendeno.frontend.heap.walker.objectset.panels.columns;

import com.zendeno.core.snapshot.ClassEvent;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.ColumnSortType;

/**
 * The number of objects in a group of the group table.
 */
public class CountColumn extends ColumnDefinition<ClassEvent.Group> {

    public CountColumn() {
        super("Objects");
        setText("The number of objects in the group");
    }

    @Override
    public Object getValue(ClassEvent.Group group) {
        return group.getStats().getObjectCount();
    }

    @Override
    protected ColumnSortType valueType() {
        // Counts sort as numbers, so 10 comes after 9 rather than after 1.
        return ColumnSortType.INTEGER_NUMBER;
    }
}
