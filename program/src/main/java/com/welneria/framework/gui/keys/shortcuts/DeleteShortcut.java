package com.welneria.framework.gui.keys.shortcuts;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/** The shortcut of the actions that delete the selected items. */
public final class DeleteShortcut {
    /**
     * Delete with no modifier keys.
     */
    public static final KeyStroke KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

    private DeleteShortcut() {
    }
}
