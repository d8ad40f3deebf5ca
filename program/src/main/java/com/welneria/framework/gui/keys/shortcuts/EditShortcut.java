package com.welneria.framework.gui.keys.shortcuts;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/** The shortcut of the actions that edit the selected item. */
public final class EditShortcut {
    /**
     * F2 with no modifier keys.
     */
    public static final KeyStroke KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);

    private EditShortcut() {
    }
}
