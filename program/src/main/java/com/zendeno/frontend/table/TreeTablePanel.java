package com.zendeno.frontend.table;

import com.zendeno.frontend.base.DialogHost;

/**
 * A view that shows its rows in an {@link ExpandableTreeTable}.
 */
public interface TreeTablePanel<F extends DialogHost, M extends SortableTableModel<?>> {
    /** The tree table, or null where the view shows no tree. */
    ExpandableTreeTable getTreeTable();

    /** Whether a double click on a row expands or collapses it. */
    boolean isDoubleClickEnabled();
}
