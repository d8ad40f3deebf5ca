package com.welneria.framework.gui;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.util.ArrayList;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/** Scales the fonts of the look and feel to the screen: at 96 dots per inch they stay as they are. */
public class DpiSettings {
    private static final float STANDARD_DPI = 96f;

    private DpiSettings() {
    }

    /** Scales the fonts if enabled and the screen has a higher resolution than the standard one. */
    public static void apply(boolean enabled) {
        if (!enabled || GraphicsEnvironment.isHeadless()) {
            return;
        }
        // For example, 144 dpi / 96 = 1.5, so a 12 pt font becomes 18 pt.
        float factor = Toolkit.getDefaultToolkit().getScreenResolution() / STANDARD_DPI;
        if (factor <= 1f) {
            return;
        }
        // Iterates over a copy because UIManager.put changes the defaults during the loop.
        for (Object key : new ArrayList<Object>(UIManager.getLookAndFeelDefaults().keySet())) {
            Font font = UIManager.getFont(key);
            // Only look-and-feel fonts are scaled, and the result stays a FontUIResource. Each
            // call scales again, so apply should run once.
            if (font instanceof FontUIResource) {
                UIManager.put(key, new FontUIResource(font.deriveFont(Math.round(font.getSize2D() * factor) * 1f)));
            }
        }
    }
}
