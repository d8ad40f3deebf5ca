/*
 * Sortable model for ClassEvent groups, with count (summarised), title, size and detail columns.
 * collectColumns keeps references to the title and detail columns so that setTexts can later set
 * their header texts and expansion. setTexts therefore works only after the columns have been
 * collected. Rows are the group objects themselves, and each one is also its own row key.
 * sortGroups returns its input unchanged.
 */
package com.zendeno.frontend.heap.panels;

import com.zendeno.core.snapshot.ClassEvent;
import com.zendeno.frontend.heap.walker.objectset.panels.columns.CountColumn;
import com.zendeno.frontend.heap.walker.objectset.panels.columns.DetailColumn;
import com.zendeno.frontend.heap.walker.objectset.panels.columns.SizeColumn;
import com.zendeno.frontend.heap.walker.objectset.panels.columns.TitleColumn;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.SortableTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Table model for showing a group table.
 */
public class GroupTableModel extends SortableTableModel {
    /**
     * Assigned in collectColumns; setTexts fails with a null reference if it runs before that.
     */
    private ColumnDefinition<ClassEvent.Group> titleColumn;
    private DetailColumn detailColumn;

    public GroupTableModel(GroupTable table) {
        super(table);
    }

    protected ClassEvent.Group toGroup(Object o) {
        return (ClassEvent.Group)o;
    }

    protected ArrayList sortGroups(ArrayList objects) {
        // Returns the same list, so the group order stays as given.
        return objects;
    }

    protected void collectColumns(List cols) {
        super.collectColumns(cols);
        // Only the count column is marked as a summary column.
        cols.add(new CountColumn().setSummary(true));
        cols.add(titleColumn = new TitleColumn());
        cols.add(new SizeColumn());
        cols.add(detailColumn = new DetailColumn());
    }

    public void setTexts(String title, String detail, boolean expanded) {
        titleColumn.setText(title);
        detailColumn.setText(detail);
        detailColumn.setExpanded(expanded);
    }

    public void setRows(List<ClassEvent.Group> groups) {
        // Copies the list, so later changes to the caller's list do not change the model's rows.
        updateRows(new ArrayList<>(groups));
    }

    public ClassEvent.Group getGroupAt(int row) {
        return (ClassEvent.Group)getRowObject(row);
    }

    protected Object getRowKey(Object o) {
        // Each group is its own key, so rows are matched by the group objects.
        return toGroup(o);
    }
}
