package com.welneria.framework.gui;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/** A button that opens its popup menu below itself. */
public class PopupMenuButton extends JButton {
    /** A normal button; TOOLBAR_STYLE: a tool bar button. */
    public static final int DEFAULT_STYLE = 0;
    public static final int TOOLBAR_STYLE = 1;

    private final JPopupMenu menu;

    public PopupMenuButton(String text, int style, JPopupMenu menu) {
        // The arrow marks the button as one that opens a menu.
        super(text + " \u25be");
        this.menu = menu;
        // Any style other than TOOLBAR_STYLE keeps the normal button look.
        if (style == TOOLBAR_STYLE) {
            ButtonStyles.applyToolbarStyle(this);
        }
        // Opens below the button, at its left edge.
        addActionListener(e -> this.menu.show(this, 0, getHeight()));
    }

    public JPopupMenu getMenu() {
        return menu;
    }
}
