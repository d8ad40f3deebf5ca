/*
 * Opens the dialog for exporting session settings to a file. It extends the plain Swing
 * AbstractAction rather than the framework base action, and it keeps one dialog per action
 * instance.
 */
package com.zendeno.frontend.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.dialogs.transfer.ExportSettingsDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ExportSessionSettingsAction extends AbstractAction {
    private FrontendWindow session;
    private ExportSettingsDialog dialog;

    public ExportSessionSettingsAction(FrontendWindow session) {
        this.session=session;
        putValue(Action.NAME, "Export Session Settings");
        putValue(Action.SMALL_ICON, FrontendUi.emptyIcon);
        putValue(Action.SHORT_DESCRIPTION, "Export session settings to a file");
    }

    public void actionPerformed(ActionEvent e) {
        // The dialog is created on the first click, owned by the window's frame, and shown again
        // on later clicks without being rebuilt.
        if (dialog==null) {
            dialog=new ExportSettingsDialog(session.getFrame());
        }
        dialog.setVisible(true);
    }
}
