package com.zendeno.frontend.dialogs.transfer;

import com.welneria.framework.gui.ConfigurableDialog;
import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.naming.UniqueNamer;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.jdom2.Element;

/**
 * Shows the sessions of a loaded config file and adds the chosen ones to the program's sessions:
 * each as a copy that takes a new id where its id is taken and a unique name where its name is.
 */
@SuppressWarnings("serial")
public class ImportSettingsDialog extends ConfigurableDialog {
    private final SessionChoicePanel sessionPanel = new SessionChoicePanel();
    /**
     * Null while no file is loaded; the list then stays empty.
     */
    private AppContext importedContext;

    public ImportSettingsDialog(CustomFrame owner) {
        super(owner);
    }

    /** The context read from the file to import from. */
    public void setImportedContext(AppContext importedContext) {
        this.importedContext = importedContext;
    }

    @Override
    protected String getDialogTitle() {
        return "Import Session Settings";
    }

    @Override
    protected String getHeaderText() {
        return "Choose the sessions to import. Sessions whose names exist already are imported under a new name.";
    }

    @Override
    protected JComponent getMainComponent() {
        return sessionPanel;
    }

    @Override
    protected void populate() {
        // Every session of the file is offered; SessionChoicePanel chooses them all at first.
        sessionPanel.setSessions(importedContext == null ? new ArrayList<SessionConfig>() : importedContext.getSessions());
    }

    @Override
    protected boolean apply() {
        List<SessionConfig> chosen = sessionPanel.getChosenSessions();
        if (chosen.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please choose the sessions to import.", getDialogTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        AppContext context = AppContext.getInstance();
        importSessions(chosen, context);
        // Saved once, after all chosen sessions are added.
        context.save();
        return true;
    }

    /** Adds copies of the sessions to the context's sessions; returns the copies. */
    static List<SessionConfig> importSessions(List<SessionConfig> sessions, AppContext context) {
        List<SessionConfig> existing = context.getSessions();
        List<SessionConfig> imported = new ArrayList<SessionConfig>();
        for (SessionConfig session : sessions) {
            SessionConfig copy = copy(session);
            // An empty id, or one the context already has, is replaced by the next free number.
            if (copy.getId().isEmpty() || context.findSessionConfig(copy.getId()) != null) {
                copy.setId(String.valueOf(nextId(existing)));
            }
            // The name is made unique against the existing sessions, including copies added
            // earlier in this loop.
            UniqueNamer.makeUnique(copy, existing);
            // Added to existing at once, so later copies of the same import avoid this copy's name
            // and numeric id.
            existing.add(copy);
            imported.add(copy);
        }
        return imported;
    }

    static SessionConfig copy(SessionConfig session) {
        // Copies by writing the session into an element and reading it into a new SessionConfig,
        // so the copy holds just what writeElement writes.
        Element element = new Element("session");
        session.writeElement(element);
        SessionConfig copy = new SessionConfig();
        copy.readElement(element);
        return copy;
    }

    /** One more than the largest numeric id of the sessions. */
    public static int nextId(List<SessionConfig> sessions) {
        int max = 0;
        for (SessionConfig session : sessions) {
            try {
                // E.g. ids "1", "4" and "x" give 5; sessions without numeric ids give 1.
                max = Math.max(max, Integer.parseInt(session.getId()));
            } catch (NumberFormatException e) {
                // ids that are not numbers take no part
            }
        }
        return max + 1;
    }
}
