package com.welneria.framework.gui;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

/**
 * Remembers the component that held the focus before the current one, so that a component that
 * takes the focus only for a moment (a view selector telling its listeners) can give it back.
 */
public class FocusRestorer {
    private static Component previous;
    private static Component current;

    static {
        // Registered once, when the class is first used, so the history starts only from then. A
        // null new owner, as when the focus leaves the application, is not recorded, so the pair
        // survives it.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", e -> {
            if (e.getNewValue() != null) {
                previous = current;
                current = (Component) e.getNewValue();
            }
        });
    }

    private FocusRestorer() {
    }

    /** Gives the focus back to the component that had it before the current one, if it still shows. */
    public static void restore() {
        Component component = previous;
        // A component hidden or removed since is skipped, and requestFocusInWindow moves no focus
        // across windows.
        if (component != null && component.isShowing()) {
            component.requestFocusInWindow();
        }
    }
}
