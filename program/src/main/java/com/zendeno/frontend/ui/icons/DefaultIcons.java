package com.zendeno.frontend.ui.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icons that the GUI draws itself, for items that have no image of their own.
 */
public final class DefaultIcons {
    /**
     * 16 x 16: a light square with a dark border.
     */
    public static final Icon DEFAULT = new Icon() {
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(new Color(0xE8, 0xEE, 0xF6));
            // Filled as 12 x 12 from (2, 2), which leaves a 2 pixel margin inside the 16 x 16 box.
            g.fillRect(x + 2, y + 2, 12, 12);
            g.setColor(new Color(0x4A, 0x5E, 0x7A));
            // drawRect covers width + 1 pixels, so 11 x 11 outlines exactly the filled 12 x 12
            // square, from x + 2 to x + 13.
            g.drawRect(x + 2, y + 2, 11, 11);
        }

        @Override
        public int getIconWidth() {
            return 16;
        }

        @Override
        public int getIconHeight() {
            return 16;
        }
    };

    private DefaultIcons() {
    }
}
