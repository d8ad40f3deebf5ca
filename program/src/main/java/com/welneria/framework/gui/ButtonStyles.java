package com.welneria.framework.gui;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JButton;

/** The looks of the framework's buttons: tool bar buttons, and the small buttons beside lists. */
public class ButtonStyles {
    private ButtonStyles() {
    }

    /** A tool bar button: flat until the mouse is over it, no focus, a small margin. */
    public static void applyToolbarStyle(AbstractButton button) {
        button.setFocusable(false);
        button.setMargin(new Insets(2, 2, 2, 2));
        button.setContentAreaFilled(false);
        button.setRolloverEnabled(true);
        // Each model change sets the fill to match the rollover state, so only a hovered button is
        // filled. Every call adds one more listener.
        button.getModel().addChangeListener(e -> button.setContentAreaFilled(button.getModel().isRollover()));
    }

    /** Makes the button a tool bar button and returns it. */
    public static <B extends AbstractButton> B configure(B button) {
        applyToolbarStyle(button);
        return button;
    }

    /** A tool bar button (true) or a normal one again (false). */
    public static void applyStyle(AbstractButton button, boolean toolbar) {
        if (toolbar) {
            applyToolbarStyle(button);
        } else {
            SwingStyles.resetButton(button);
            // Set again because the tool bar style turned focus off.
            button.setFocusable(true);
        }
    }

    public static void setToolbarStyle(boolean toolbar, AbstractButton button) {
        applyStyle(button, toolbar);
    }

    /** A button of a dialog: a normal button with a margin that fits the other buttons. */
    public static void styleButton(AbstractButton button) {
        // Wider left and right margins than the 2-pixel tool bar margin.
        button.setMargin(new Insets(2, 8, 2, 8));
    }

    public static void style(AbstractButton button) {
        styleButton(button);
    }

    /** A small button beside a list (add, remove): it shows only its icon if it has one. */
    public static void applyListButtonStyle(JButton button) {
        button.setFocusable(false);
        if (button.getIcon() != null) {
            // The text moves to the tooltip, so an icon-only button still names its action. A
            // button without an icon keeps its text and margin.
            button.setToolTipText(button.getText());
            button.setText(null);
            button.setMargin(new Insets(1, 1, 1, 1));
        }
    }
}
