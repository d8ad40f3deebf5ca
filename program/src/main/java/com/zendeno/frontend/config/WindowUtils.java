package com.zendeno.frontend.config;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * The window that a dialog opened from a component of the settings is placed over.
 */
public final class WindowUtils {
    private WindowUtils() {
    }

    /**
     * The component itself where it is a window, else the window it lies in; null for null or a
     * component that is in no window.
     */
    public static Window getWindow(Component component) {
        // A window is returned as it is; getWindowAncestor would climb past it to the window that
        // holds it.
        if (component == null || component instanceof Window) {
            return (Window) component;
        }
        return SwingUtilities.getWindowAncestor(component);
    }
}
