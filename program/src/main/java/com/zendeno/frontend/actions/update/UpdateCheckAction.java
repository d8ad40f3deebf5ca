package com.zendeno.frontend.actions.update;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Checks for a newer version now: starts the installation's updater, which asks for the updates
 * and offers them. Only one updater runs at a time.
 */
@SuppressWarnings("serial")
public class UpdateCheckAction extends BaseAction {
    private static final String UPDATER = "updater";

    private final Component owner;

    public UpdateCheckAction(Component owner) {
        this.owner = owner;
        putValue(NAME, "Check for Updates");
        putValue(SHORT_DESCRIPTION, "Check whether a newer version is available");
    }

    public void actionPerformed(ActionEvent e) {
        try {
            if (!FrontendApplication.getInstance().launchUpdater(UPDATER, null)) {
                FrontendUi.showMessage(owner, "Check for updates", "An update check is already running.", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (IOException ex) {
            FrontendUi.showMessage(owner, "Check for updates", "The update check could not be started:\n" + ex.getMessage(), JOptionPane.ERROR_MESSAGE);
        }
    }
}
