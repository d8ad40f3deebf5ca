package com.zendeno.frontend.ui.base.table.action;

import com.zendeno.frontend.table.TableHost;

import java.awt.event.ActionEvent;

/**
 * Sorts the rows of a table view by one of its columns; a second sort by the same column turns
 * the direction around.
 */
@SuppressWarnings("serial")
public class SortAction extends com.zendeno.frontend.detail.action.SortAction {
    /**
     * The table the action sorts; the host keeps the sort state, so it decides the direction.
     */
    private final TableHost<?, ?> host;

    public SortAction(TableHost<?, ?> host, String name, int index) {
        super(name, index);
        this.host = host;
    }

    public void actionPerformed(ActionEvent e) {
        // The column index is fixed at construction.
        host.sortByColumn(getIndex());
    }
}
