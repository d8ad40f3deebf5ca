package com.welneria.framework.gui;

import java.awt.Font;
import java.awt.RenderingHints;
import java.util.ArrayList;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/** Fonts and text smoothing of the GUI, set over the defaults of the look and feel. */
public class LafConfig {
    /**
     * Indexed by the mode of setMode: 0, 1, 2.
     */
    private static final Object[] SMOOTHING = {RenderingHints.VALUE_TEXT_ANTIALIAS_OFF,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB};

    private LafConfig() {
    }

    /**
     * Sets the font family (a Font's, or a name): with no prefix that of every font of the look and
     * feel, else that of the font "prefix.font", at the size of the text areas. A null or empty
     * font leaves the defaults as they are.
     */
    public static void setDefaults(String prefix, Object font) {
        // A Font gives its family name, any other object its string; null counts as empty.
        String family = font instanceof Font ? ((Font) font).getFamily() : font == null ? "" : font.toString();
        if (family.isEmpty()) {
            return;
        }
        if (prefix != null) {
            Font base = UIManager.getFont("TextArea.font");
            // Plain style at the size of the text area font, or 12 if the look and feel has none.
            UIManager.put(prefix + ".font", new FontUIResource(family, Font.PLAIN, base == null ? 12 : base.getSize()));
            return;
        }
        // Loops over a copy of the keys, so putting values cannot disturb the loop. Only
        // FontUIResource values are replaced, keeping their style and size; fonts given as plain
        // Font are left alone.
        for (Object key : new ArrayList<Object>(UIManager.getLookAndFeelDefaults().keySet())) {
            Font old = UIManager.getFont(key);
            if (old instanceof FontUIResource) {
                UIManager.put(key, new FontUIResource(family, old.getStyle(), old.getSize()));
            }
        }
    }

    /** The smoothing of text in components made from now on: 0 none, 1 gray, 2 subpixel (LCD). */
    public static void setMode(int mode) {
        // Out-of-range modes are clamped: -1 gives none, 5 gives subpixel.
        UIManager.put(RenderingHints.KEY_TEXT_ANTIALIASING, SMOOTHING[Math.max(0, Math.min(mode, SMOOTHING.length - 1))]);
    }
}
