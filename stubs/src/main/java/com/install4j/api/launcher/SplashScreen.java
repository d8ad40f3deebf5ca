// Stand-in for the installer runtime's SplashScreen: writes a status message onto the JVM's splash screen
// (java.awt.SplashScreen); without one there is nothing to connect to.
package com.install4j.api.launcher;

import java.awt.Color;
import java.awt.Graphics2D;

public class SplashScreen {
    public static class ConnectionException extends Exception {
        public ConnectionException(String message) {
            super(message);
        }
    }

    public static void writeMessage(String message) throws ConnectionException {
        java.awt.SplashScreen splash;
        try {
            splash = java.awt.SplashScreen.getSplashScreen();
        } catch (RuntimeException e) {
            splash = null;
        }
        if (splash == null) {
            throw new ConnectionException("no splash screen");
        }
        Graphics2D g = splash.createGraphics();
        int height = splash.getSize().height;
        g.setComposite(java.awt.AlphaComposite.Clear);
        g.fillRect(0, height - 20, splash.getSize().width, 20);
        g.setPaintMode();
        g.setColor(Color.BLACK);
        g.drawString(message, 10, height - 6);
        splash.update();
    }
}
