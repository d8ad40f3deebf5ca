package com.zendeno.frontend.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendExportApplication;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Tells how the views of a snapshot are exported without the GUI: with the command line tool
 * jpexport; an open view exports itself with its export action.
 */
public class ExportSnapshotAction extends BaseAction {
    private final FrontendWindow window;

    public ExportSnapshotAction(FrontendWindow window) {
        this.window = window;
        putValue(Action.NAME, "Export Snapshot Views");
        putValue(Action.SMALL_ICON, FrontendUi.emptyIcon);
        putValue(Action.SHORT_DESCRIPTION, "Export the views of a snapshot");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // This action only explains; nothing is exported here. The tool's name is taken from
        // FrontendExportApplication so the message names the actual program.
        FrontendUi.showMessage(window.getWindow(), "Export Snapshot Views", "The views of a snapshot are exported with the command line tool "
                + FrontendExportApplication.programName + " in the bin directory; run it without arguments to list its options.\n\n"
                + "The view that is shown is exported with its export action.", JOptionPane.INFORMATION_MESSAGE);
    }
}
