package com.zendeno.frontend.heap.walker.objectset.panels.columns;

import com.zendeno.core.snapshot.ClassEvent;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.ColumnSortType;

/**
 * The detail column of the group table: the number of classes of a group's objects, under the
 * inspection's detail text; an expanded inspection shows it wide.
 */
public class DetailColumn extends ColumnDefinition<ClassEvent.Group> {

    private boolean expanded;

    public DetailColumn() {
        super("Classes");
    }

    /** The inspection's detail text names the column. */
    @Override
    public void setText(String text) {
        super.setText(text);
        if (text != null) {
            setName(text);
            setTitle(text);
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public Object getValue(ClassEvent.Group group) {
        return group.getStats().getClassCount();
    }

    @Override
    protected ColumnSortType valueType() {
        return ColumnSortType.INTEGER_NUMBER;
    }

    @Override
    protected int getPreferredWidth() {
        return expanded ? 250 : super.getPreferredWidth();
    }
}
