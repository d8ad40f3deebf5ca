package com.zendeno.frontend.components.detail.tree;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The size bars of the allocation trees as the legends show them: the shallow size allocated in a
 * node itself, and the part allocated in nested nodes (drawn after it where sizes are cumulated).
 */
public final class BarIcons {
    private static final Color SHALLOW_SIZE_COLOR = new Color(0xD8, 0x9E, 0x7A);
    private static final Color NESTED_SIZE_COLOR = new Color(0xF0, 0xD8, 0xC8);

    /**
     * Static fields initialize in order, so these must stay below the colors; above them, barIcon
     * would get null.
     */
    public static final Icon SHALLOW_SIZE_BAR = barIcon(SHALLOW_SIZE_COLOR);
    public static final Icon NESTED_SIZE_BAR = barIcon(NESTED_SIZE_COLOR);

    private BarIcons() {
    }

    /** A 16x16 icon with a bar of the color across its middle. */
    public static Icon barIcon(Color color) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        // The bar covers rows 5 to 10, six of the sixteen, leaving five rows above and five below.
        g.fillRect(0, 5, 16, 6);
        g.setColor(color.darker());
        // drawRect paints one pixel past its width and height, so 15 by 5 outlines exactly the 16
        // by 6 filled area.
        g.drawRect(0, 5, 15, 5);
        g.dispose();
        return new ImageIcon(image);
    }
}
