package com.welneria.framework.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** A color swatch, or several colors side by side, in a 12 by 12 square with a border. */
public class ColorIcon implements Icon {
    /**
     * The inner area is SIZE minus the one-pixel border on each side, so 10 by 10.
     */
    private static final int SIZE = 12;
    private Color[] colors;
    private final Color borderColor;

    public ColorIcon(Color color) {
        this(color, Color.GRAY);
    }

    public ColorIcon(Color color, Color borderColor) {
        this.colors = new Color[] {color};
        this.borderColor = borderColor;
    }

    public void setColor(Color color) {
        colors = new Color[] {color};
    }

    /** Shows the colors as vertical stripes of equal width. */
    public void setColors(Color[] colors) {
        // Copied so that later changes to the caller's array do not change the icon.
        this.colors = colors.clone();
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        int inner = SIZE - 2;
        for (int i = 0; i < colors.length; i++) {
            // Integer division makes the stripes tile the 10 pixels without gaps. With 3 colors
            // they span 0-3, 3-6 and 6-10, so their widths are 3, 3 and 4.
            int from = inner * i / colors.length;
            int to = inner * (i + 1) / colors.length;
            g.setColor(colors[i]);
            g.fillRect(x + 1 + from, y + 1, to - from, inner);
        }
        if (borderColor != null) {
            g.setColor(borderColor);
            g.drawRect(x, y, SIZE - 1, SIZE - 1);
        }
    }

    public int getIconWidth() {
        return SIZE;
    }

    public int getIconHeight() {
        return SIZE;
    }
}
