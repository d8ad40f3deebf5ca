package com.welneria.framework.gui.widget;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/** The key action of a list component (F5): it has the owner show the items again. */
public class ListHelper extends AbstractAction {
    private final ComponentOwner owner;

    public ListHelper(ComponentOwner owner) {
        super("Refresh");
        this.owner = owner;
        // This is F5 without modifiers. Set as the accelerator, it still needs a key binding or
        // menu item to fire.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
    }

    public void actionPerformed(ActionEvent e) {
        owner.refreshDisplay();
    }
}
