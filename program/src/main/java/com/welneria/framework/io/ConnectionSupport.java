package com.welneria.framework.io;

import java.awt.GridLayout;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * HTTP access that may need a login: prepare installs an authenticator that answers with the
 * credentials that the user entered in requestCredentials.
 */
public class ConnectionSupport {
    private static String host;
    private static PasswordAuthentication credentials;

    /**
     * Each call replaces the host, so only the last prepared URL's host is answered.
     */
    public static synchronized void prepare(URL url) {
        host = url.getHost();
        // This replaces the JVM-wide default authenticator, which every connection in the process
        // uses.
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                // It uses the same lock as requestCredentials, so a login being stored is not read
                // half-done.
                synchronized (ConnectionSupport.class) {
                    // A request naming no host also gets the credentials, and requests for other
                    // hosts get null. Before any login, credentials is null.
                    return getRequestingHost() == null || getRequestingHost().equals(host) ? credentials : null;
                }
            }
        });
    }

    /**
     * Asks for a user name and password for the prepared host; cancelling keeps the old ones.
     */
    public static void requestCredentials() {
        JTextField userField = new JTextField(20);
        JPasswordField passwordField = new JPasswordField(20);
        JPanel panel = new JPanel(new GridLayout(0, 1));
        panel.add(new JLabel("User name:"));
        panel.add(userField);
        panel.add(new JLabel("Password:"));
        panel.add(passwordField);
        // Cancelling or closing the dialog leaves the stored credentials as they were.
        if (JOptionPane.showConfirmDialog(null, panel, "Login for " + host, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            synchronized (ConnectionSupport.class) {
                credentials = new PasswordAuthentication(userField.getText(), passwordField.getPassword());
            }
        }
    }
}
