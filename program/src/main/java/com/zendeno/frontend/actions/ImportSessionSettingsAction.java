/*
 * Imports session settings. The user picks a file, which is checked and parsed into an AppContext,
 * and the parsed context is handed to a reusable import dialog. chooseImportFile returns null on
 * cancel, which ends the action silently. A missing file and a file that fails to load each get
 * their own error dialog, and either one stops the action before the import dialog is created or
 * shown.
 */
package com.zendeno.frontend.actions;

import com.welneria.framework.gui.filechooser.MultiFileChooser;
import com.zendeno.config.settings.DirectorySettings;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.dialogs.transfer.ImportSettingsDialog;
import com.zendeno.session.AppContext;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

public class ImportSessionSettingsAction extends AbstractAction {
    private FrontendWindow session;
    private ImportSettingsDialog dialog;

    public ImportSessionSettingsAction(FrontendWindow session) {
        this.session=session;
        putValue(Action.NAME, "Import Session Settings");
        putValue(Action.SMALL_ICON, FrontendUi.emptyIcon);
        putValue(Action.SHORT_DESCRIPTION, "Import session settings from a file");
    }

    public void actionPerformed(ActionEvent e) {
        File importFile=chooseImportFile();
        if (importFile==null) return;
        if (!importFile.exists()) {
            FrontendUi.showMessage(session.getFrame(), "Import failed", "The file " + importFile + " does not exist.", JOptionPane.ERROR_MESSAGE);
            return;
        }
        AppContext contextToImport;
        try {
            // Any exception from loading is reported as an invalid config file, not just I/O
            // errors. The exception itself is not shown.
            contextToImport=AppContext.load(importFile);
        } catch (Exception ex) {
            FrontendUi.showMessage(session.getFrame(), "Import failed",
                    "The file " + importFile + " does not seem to be a valid config file.", JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (dialog==null) {
            dialog=new ImportSettingsDialog(session.getFrame());
        }
        // The context is set before each setVisible, so a reused dialog always shows the file
        // chosen in this click.
        dialog.setImportedContext(contextToImport);
        dialog.setVisible(true);
    }

    private File chooseImportFile() {
        AppContext context= AppContext.getInstance();
        DirectorySettings dirSettings=context.getGeneralSettings().getDirectorySettings();
        File initialDir=new File(dirSettings.getImportDirectory());
        MultiFileChooser c=MultiFileChooser.create().parent(session.getFrame()).directory(initialDir).title("Choose Session Settings File To Import");
        if (!c.show()) return null;
        File importFile=c.getSelectedFile();
        // The chosen file's directory is stored and saved at once, before the file is checked. A
        // failed import therefore still updates the starting directory for the next chooser.
        dirSettings.setImportDirectory(importFile.getParent());
        context.save();
        return importFile;
    }
}
