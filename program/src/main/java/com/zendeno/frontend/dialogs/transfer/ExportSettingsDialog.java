package com.zendeno.frontend.dialogs.transfer;

import com.welneria.framework.gui.ConfigurableDialog;
import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.filechooser.FileAccessType;
import com.welneria.framework.gui.filechooser.FileChooser;
import com.zendeno.config.settings.DirectorySettings;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Writes the chosen sessions of the program into a config file of their own, which the import of
 * session settings reads.
 */
@SuppressWarnings("serial")
public class ExportSettingsDialog extends ConfigurableDialog {
    private final SessionChoicePanel sessionPanel = new SessionChoicePanel();

    public ExportSettingsDialog(CustomFrame owner) {
        super(owner);
    }

    @Override
    protected String getDialogTitle() {
        return "Export Session Settings";
    }

    @Override
    protected String getHeaderText() {
        return "Choose the sessions to export.";
    }

    @Override
    protected JComponent getMainComponent() {
        return sessionPanel;
    }

    @Override
    protected void populate() {
        sessionPanel.setSessions(AppContext.getInstance().getSessions());
    }

    @Override
    protected boolean apply() {
        List<SessionConfig> chosen = sessionPanel.getChosenSessions();
        // Nothing chosen: a warning, and apply returns false with nothing written.
        if (chosen.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please choose the sessions to export.", getDialogTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        AppContext context = AppContext.getInstance();
        DirectorySettings directorySettings = context.getGeneralSettings().getDirectorySettings();
        FileChooser chooser = FileChooser.self().parent(this).mode(FileAccessType.SAVE)
                .directory(new File(directorySettings.getImportDirectory()))
                .title("Choose the File to Export the Session Settings to");
        // Cancelling the file chooser writes nothing.
        if (!chooser.show()) {
            return false;
        }
        File file = chooser.getChosenFile();
        try {
            exportSessions(chosen, file);
        } catch (RuntimeException e) {
            JOptionPane.showMessageDialog(this, "The file " + file + " could not be written:\n" + e.getMessage(),
                    getDialogTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The directory is remembered and saved only after a successful write.
        directorySettings.setImportDirectory(file.getAbsoluteFile().getParent());
        context.save();
        return true;
    }

    /** Writes copies of the sessions as the sessions of a new config file. */
    static void exportSessions(List<SessionConfig> sessions, File file) {
        AppContext exported = new AppContext(file);
        List<SessionConfig> copies = new ArrayList<SessionConfig>();
        for (SessionConfig session : sessions) {
            // The new context gets copies, not the program's own session objects.
            copies.add(ImportSettingsDialog.copy(session));
        }
        exported.setSessions(copies);
        exported.save();
    }
}
