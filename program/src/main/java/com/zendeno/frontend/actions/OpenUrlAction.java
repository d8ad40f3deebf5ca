/*
 * Opens the event's action command as a URL, so the command string must be an absolute URL. One
 * that the URL constructor rejects is reported in an error dialog with no parent.
 */
package com.zendeno.frontend.actions;

import com.install4j.api.Util;
import com.zendeno.frontend.FrontendUi;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class OpenUrlAction extends AbstractAction {
    public void actionPerformed(ActionEvent e) {
        try {
            Util.showUrl(new URL(e.getActionCommand()));
        } catch (MalformedURLException ex) {
            FrontendUi.showMessage(null, ex.getMessage(), null, JOptionPane.ERROR_MESSAGE);
        }
    }
}
