package com.welneria.framework.license;

import java.awt.Image;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Tells the user that the licence key has expired and asks what to do next.
 */
public class ExpiredLicenseDialog {
    /**
     * Shows the question modally with the application's icons. helpId names the dialog's help
     * topic, which this dialog has no help button for.
     */
    public static ExpiredLicenseChoice show(List<? extends Image> icons, String helpId) {
        ExpiredLicenseChoice[] choices = ExpiredLicenseChoice.values();
        JOptionPane pane = new JOptionPane("Your license key has expired.\n" +
                "You can purchase a license, request a new evaluation key or enter another key.",
                JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION, null, choices, ExpiredLicenseChoice.PURCHASE);
        // With a null parent the dialog has no owner window and is centred on the screen.
        JDialog dialog = pane.createDialog(null, "License Key Expired");
        dialog.setIconImages(icons);
        dialog.setVisible(true);
        // The modal setVisible returns only after the user has answered, so the value is read
        // after that.
        dialog.dispose();
        Object value = pane.getValue();
        // Closing the window leaves a value that is not one of the choices, and that maps to
        // CANCEL.
        return value instanceof ExpiredLicenseChoice ? (ExpiredLicenseChoice) value : ExpiredLicenseChoice.CANCEL;
    }
}
