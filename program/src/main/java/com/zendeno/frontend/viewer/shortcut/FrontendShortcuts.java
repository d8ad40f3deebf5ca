package com.zendeno.frontend.viewer.shortcut;

import com.welneria.framework.gui.KeyUtil;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * The keyboard shortcuts that the views of the GUI share.
 */
public final class FrontendShortcuts {
    /** Exports the current view (the view's "Export View" action). */
    public static final KeyStroke EXPORT_VIEW = KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyUtil.MENU_MASK);

    /**
     * Holds shortcut constants only, so it is never instantiated; Export View is R with the menu
     * mask.
     */
    private FrontendShortcuts() {
    }
}
