package com.zendeno.frontend.heap.walker.objectset.panels.columns;

import com.zendeno.core.snapshot.ClassEvent;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.ColumnSortType;

/**
 * The group column of the group table: each group by the id of the object it stands for (-1 for
 * the objects of no group), under the inspection's title of its groups.
 */
public class TitleColumn extends ColumnDefinition<ClassEvent.Group> {

    public TitleColumn() {
        super("Group");
    }

    /** The inspection's title of its groups names the column. */
    @Override
    public void setText(String text) {
        super.setText(text);
        // A null text leaves the column's name and title as they were.
        if (text != null) {
            setName(text);
            setTitle(text);
        }
    }

    @Override
    public Object getValue(ClassEvent.Group group) {
        // The id sorts as a number, so the no-group row with -1 comes before every non-negative id
        // when ascending.
        return group.getId();
    }

    @Override
    protected ColumnSortType valueType() {
        return ColumnSortType.INTEGER_NUMBER;
    }
}
