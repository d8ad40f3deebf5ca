package com.welneria.framework.gui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** A rectangle cut out of another icon: it shows the icon's part at x, y of the given width and height. */
public class SubIcon implements Icon {
    private final Icon icon;
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public SubIcon(Icon icon, int x, int y, int width, int height) {
        this.icon = icon;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void paintIcon(Component c, Graphics g, int px, int py) {
        // The clipped graphics starts at px, py. Painting the icon at -x, -y moves its part at x,
        // y there, so x 16 shows the icon from column 16 on.
        Graphics clipped = g.create(px, py, width, height);
        icon.paintIcon(c, clipped, -x, -y);
        clipped.dispose();
    }

    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return height;
    }
}
