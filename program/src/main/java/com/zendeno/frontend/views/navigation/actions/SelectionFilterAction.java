package com.zendeno.frontend.views.navigation.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.core.monitor.MonitorEvent;
import com.zendeno.frontend.ui.detail.table.AbstractTableView;
import com.zendeno.frontend.views.navigation.AbstractNavigationTarget;
import com.zendeno.frontend.views.navigation.NavigationSource;
import com.zendeno.frontend.views.navigation.NavigationTarget;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JTable;

/**
 * Filters a table view down to the selected row's monitor: a navigation target of the source takes
 * the selected event, and the view's filter text becomes the class of its monitor.
 */
public class SelectionFilterAction extends BaseAction {
    private final NavigationSource source;
    private NavigationTarget target;

    public SelectionFilterAction(NavigationSource source) {
        super("Filter by Selected Monitor");
        putValue(Action.SHORT_DESCRIPTION, "Show only the contentions on the monitor of the selected row");
        this.source = source;
        // Starts disabled; the action does nothing until enabled from outside.
        setEnabled(false);
    }

    /** The target made by the last filtering, null before. */
    public NavigationTarget getTarget() {
        return target;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only a table view has rows to read; other sources leave everything unchanged.
        if (!(source instanceof AbstractTableView)) {
            return;
        }
        AbstractTableView view = (AbstractTableView) source;
        JTable table = view.getTable();
        int row = table.getSelectedRow();
        // Without a selected row, the filter and the last target stay as they were.
        if (row < 0) {
            return;
        }
        Object value = view.getTableModel().getRowValue(row);
        // Rows that hold no monitor event leave the filter unchanged.
        if (!(value instanceof MonitorEvent)) {
            return;
        }
        // A new target replaces the previous one. Only an AbstractNavigationTarget is handed the
        // selected event.
        target = source.createNavigationTarget();
        if (target instanceof AbstractNavigationTarget) {
            ((AbstractNavigationTarget) target).setSelection((MonitorEvent) value);
        }
        // The filter text is the monitor's class, so contentions on every monitor of that class
        // remain.
        view.getFilter().applyFilter(null, ((MonitorEvent) value).getMonitorClass());
    }
}
