package com.welneria.framework.gui;

import java.awt.Insets;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;

/** An action of the GUI: a Swing action that also makes its own tool bar button. */
public abstract class BaseAction extends AbstractAction {

    public BaseAction() {
    }

    public BaseAction(String name) {
        super(name);
    }

    public BaseAction(String name, Icon icon) {
        super(name, icon);
    }

    public void enable() {
        setEnabled(true);
    }

    public void disable() {
        setEnabled(false);
    }

    /** A tool bar button for this action, with the action's name beside the icon or only the icon. */
    public JButton createButton(boolean withText) {
        // The button takes its name, icon and enabled state from this action.
        JButton button = new JButton(this);
        configureButton(withText, button);
        return button;
    }

    /** Makes the button a tool bar button: no focus, a small margin, the text only if asked for or if there is no icon. */
    public static void configureButton(boolean withText, AbstractButton button) {
        // Text is hidden only when there is an icon, so a button without an icon keeps its name
        // even if withText is false.
        button.setHideActionText(!withText && button.getIcon() != null);
        // Clicking it leaves the keyboard focus where it was.
        button.setFocusable(false);
        button.setMargin(new Insets(2, 2, 2, 2));
    }
}
