package com.welneria.framework.gui.quicksearch;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Key listener that can be attached to components that can be activated
 * for a single character search.
 */
public class QuickSearchKeyListener implements KeyListener {


    /**
     * Ctrl, Alt or Meta make a keystroke a shortcut rather than search text, so keyTyped drops
     * those events.
     */
    private static final int MODIFIER_MASK =
        KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK | KeyEvent.META_MASK;

    /** Handles the actual key processing */
    private QuickSearchController manager;

    /** Time of the last key press that is bound to an action */
    private long lastKeyTime;

    /**
     * Creates a new instance of QuickSearchKeyListener
     *
     * @param manager the handler for keys pressed on the target
     */
    public QuickSearchKeyListener(QuickSearchController manager) {
        this.manager = manager;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (manager.isBoundKeyStroke(e)) {
            lastKeyTime = System.currentTimeMillis();
        }

        // Keys go to the controller only while the popup is showing. Consuming them stops the
        // target from also acting on keys the search used.
        if (manager.isActive() && manager.processKey(e)) {
            e.consume();
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
        int mods = e.getModifiers();
        long now = System.currentTimeMillis();
        // A typed character that arrives within 300 ms of a bound key press counts as the echo of
        // that shortcut and is dropped. For example, a press at 1000 and a typed event at 1150
        // gives 150 < 300.
        if (((mods & MODIFIER_MASK) != 0) || ((now - lastKeyTime) < 300)) {
            return;
        }

        // Backspace, escape and other control characters arrive through keyPressed and processKey,
        // so they never reach the search text.
        if (Character.isISOControl(e.getKeyChar())) {

            return;
        }

        manager.processTypedChar(e);
    }
}
