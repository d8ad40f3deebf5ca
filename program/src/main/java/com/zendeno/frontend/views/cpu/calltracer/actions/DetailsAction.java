package com.zendeno.frontend.views.cpu.calltracer.actions;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.treetable.TreeTable;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.calltracer.TraceTable;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Shows the cells of the selected trace table row in a message: the element with its full text,
 * the number of traces, the time and the duration.
 */
@SuppressWarnings("serial")
public class DetailsAction extends BaseAction {
    private final TraceTable table;

    public DetailsAction(TraceTable table) {
        super("Show Details", FrontendUi.loadImage("info_16.png"));
        this.table = table;
        putValue(SHORT_DESCRIPTION, "Show the details of the selected row");
        // Starts disabled; actionPerformed still checks for a selected row.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        // With no selected row (-1), nothing is shown.
        if (row < 0)
            return;
        StringBuilder text = new StringBuilder();
        for (int column = 0; column < table.getColumnCount(); column++) {
            String cell = TreeTable.getCellText(table, row, column);
            // Empty cells are left out, so only columns with text are listed, one per line.
            if (cell.length() > 0)
                text.append(table.getColumnName(column)).append(": ").append(cell).append('\n');
        }
        FrontendUi.showMessage(table, "Trace Details", text.toString(), JOptionPane.INFORMATION_MESSAGE);
    }
}
