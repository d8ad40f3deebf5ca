package com.welneria.framework.gui;

import java.awt.event.InputEvent;

/** Modifier masks of keyboard shortcuts. */
public class KeyUtil {
    /** The modifier of menu shortcuts: Command on macOS, Control elsewhere. */
    public static final int MENU_SHORTCUT_MASK = System.getProperty("os.name", "").toLowerCase().startsWith("mac")
            ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
    /**
     * The same mask as MENU_SHORTCUT_MASK. A missing os.name property counts as not macOS, giving
     * Control.
     */
    public static final int MENU_MASK = MENU_SHORTCUT_MASK;

    private KeyUtil() {
    }
}
