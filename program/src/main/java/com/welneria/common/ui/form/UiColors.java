package com.welneria.common.ui.form;

import java.awt.Color;

/**
 * Text colours of forms and lists: secondary text beside an entry's main text, and errors.
 */
public final class UiColors {
    public static final Color SECONDARY = Color.GRAY;
    /**
     * Red 192, green and blue 0.
     */
    public static final Color ERROR = new Color(0xC00000);

    private UiColors() {
    }
}
