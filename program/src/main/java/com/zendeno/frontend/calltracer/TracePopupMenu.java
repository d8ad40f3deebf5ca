package com.zendeno.frontend.calltracer;

import com.welneria.framework.gui.BaseAction;
import com.jidesoft.grid.Row;
import com.zendeno.frontend.views.cpu.calltracer.rows.FilterRow;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.JPopupMenu;

/**
 * The context menu of the trace table: hide the selected thread, package or class, show hidden
 * elements, the trace details, expanding and grouping, copy.
 */
@SuppressWarnings("serial")
public class TracePopupMenu extends JPopupMenu {
    private final CallTracerView view;
    private final BaseAction hideAction;

    public TracePopupMenu(CallTracerView view) {
        this.view = view;
        hideAction = new BaseAction("Hide Selected Element") {
            public void actionPerformed(ActionEvent e) {
                hideSelected();
            }
        };
        hideAction.putValue(BaseAction.SHORT_DESCRIPTION, "Hide the traces of the selected thread, package or class");
    }

    /**
     * Every selected row that is a thread, package or class row is hidden; other selected rows are
     * skipped.
     */
    private void hideSelected() {
        TraceTable table = view.getTraceTable();
        boolean hidden = false;
        for (int index : table.getSelectedRows()) {
            Row row = table.getRowAt(index);
            if (row instanceof FilterRow) {
                view.hideRow(row);
                hidden = true;
            }
        }
        // The traces are rebuilt once, after all rows are hidden, and only if at least one row
        // was.
        if (hidden)
            view.rebuildTraces();
    }

    /** Builds the menu for the current selection and shows it. */
    @Override
    public void show(java.awt.Component invoker, int x, int y) {
        // The menu is rebuilt on each show so that item states follow the current selection.
        removeAll();
        TraceTable table = view.getTraceTable();
        int selected = table.getSelectedRow();
        // Enabled from the first selected row only, while hiding acts on every selected row.
        hideAction.setEnabled(selected > -1 && table.getRowAt(selected) instanceof FilterRow);

        add(view.getDetailsAction());
        addSeparator();
        add(hideAction);
        add(view.getUnhideAction());
        addSeparator();
        add(table.getExpandAllAction());
        add(table.getCollapseAllAction());
        addSeparator();
        add(table.getGroupByThreadAction());
        add(table.getGroupByPackageAction());
        add(table.getGroupByClassAction());
        addSeparator();
        add(view.getTraceActions());
        super.show(invoker, x, y);
    }

    public void show(JTable table, int x, int y) {
        // The cast picks the overriding show above instead of calling this overload again.
        show((java.awt.Component) table, x, y);
    }
}
