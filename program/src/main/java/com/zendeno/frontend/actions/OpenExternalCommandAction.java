/*
 * Opens whatever the event's action command names through DesktopLauncher, so one instance can
 * serve several menu items that differ only in their command string. Any failure goes to an error
 * dialog with no parent window.
 */
package com.zendeno.frontend.actions;

import com.welneria.framework.util.DesktopLauncher;
import com.zendeno.frontend.FrontendUi;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class OpenExternalCommandAction extends AbstractAction {
    public void actionPerformed(ActionEvent e) {
        try {
            DesktopLauncher.open(e.getActionCommand(), "", "");
        } catch (Exception ex) {
            FrontendUi.showMessage(null, ex.getMessage(), null, JOptionPane.ERROR_MESSAGE);
        }
    }
}
