package com.zendeno.frontend.heap.walker.objectset.panels.columns;

import com.zendeno.core.snapshot.ClassEvent;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.ColumnSortType;

/**
 * The shallow size of the objects in a group of the group table.
 */
public class SizeColumn extends ColumnDefinition<ClassEvent.Group> {

    public SizeColumn() {
        super("Shallow Size");
        setText("The size of the group's objects in memory, without the objects and arrays they reference");
    }

    @Override
    public Object getValue(ClassEvent.Group group) {
        // This is the shallow size only, without what the group's objects reference.
        return group.getStats().getShallowSize();
    }

    @Override
    protected ColumnSortType valueType() {
        // Sizes sort as numbers, not as text.
        return ColumnSortType.INTEGER_NUMBER;
    }
}
