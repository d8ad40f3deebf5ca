package com.welneria.framework.gui.popup;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/** A short message in a popup over the top left of a component; it closes after a few seconds or on the next click or key. */
public class PopupMessage {
    /**
     * The popup closes after four seconds if nothing closes it sooner.
     */
    private static final int SHOW_MILLIS = 4000;

    private PopupMessage() {
    }

    public static void show(String message, Component component) {
        JLabel label = new JLabel(message);
        label.setOpaque(true);
        label.setBackground(UIManager.getColor("ToolTip.background"));
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(4, 6, 4, 6)));
        Point at = new Point(0, 0);
        // PopupFactory takes screen coordinates, so the component's top left is converted first.
        SwingUtilities.convertPointToScreen(at, component);
        final Popup popup = PopupFactory.getSharedInstance().getPopup(component, label, at.x, at.y);
        final Timer timer = new Timer(SHOW_MILLIS, null);
        // An array, so that hide can remove a listener that is created after it.
        final AWTEventListener[] closer = new AWTEventListener[1];
        // Stops the timer and removes the global listener, so neither outlives the popup.
        Runnable hide = () -> {
            timer.stop();
            Toolkit.getDefaultToolkit().removeAWTEventListener(closer[0]);
            popup.hide();
        };
        closer[0] = event -> {
            // Any mouse press or key press in the application closes it; releases, moves and typed
            // keys do not.
            if (event.getID() == MouseEvent.MOUSE_PRESSED || event.getID() == KeyEvent.KEY_PRESSED) {
                hide.run();
            }
        };
        timer.addActionListener(e -> hide.run());
        // Fires once; the popup is not shown again.
        timer.setRepeats(false);
        Toolkit.getDefaultToolkit().addAWTEventListener(closer[0], AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
        popup.show();
        timer.start();
    }
}
