/*
 * Shows a file from the application's base directory. The event's action command is a path
 * relative to that directory, turned into a file URL for Util.showUrl.
 */
package com.zendeno.frontend.actions;

import com.install4j.api.Util;
import com.zendeno.install.AppPaths;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;

import javax.swing.AbstractAction;

public class OpenFileAction extends AbstractAction {
    public void actionPerformed(ActionEvent e) {
        try {
            Util.showUrl(new File(AppPaths.getBaseDir(), e.getActionCommand()).toURI().toURL());
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
    }
}
