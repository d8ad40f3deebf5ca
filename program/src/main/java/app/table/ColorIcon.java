package app.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** A swatch of a colour with a dark frame; empty for no colour. */
public class ColorIcon implements Icon {

    private Color color;

    /** @param color a Color or its text, anything else for none */
    public ColorIcon(Object color) {
        this.color = ItemUtil.toColor(color);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (color != null) {
            g.setColor(color);
            // Without a colour only the frame is painted.
            g.fillRect(x, y, getIconWidth(), getIconHeight());
        }
        g.setColor(Color.DARK_GRAY);
        // drawRect covers width plus one pixels, so the minus one keeps the frame inside 16 by 12.
        g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
    }

    public int getIconWidth() {
        return 16;
    }

    public int getIconHeight() {
        return 12;
    }
}
