package com.welneria.framework.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/** Icons side by side, with a gap of one pixel; the list of icons is live. */
public class CompositeIcon implements Icon {
    private final List<Icon> icons = new ArrayList<Icon>();

    /**
     * The icons are changed by editing this list; width, height and positions are computed again
     * on every call.
     */
    public List<Icon> getIcons() {
        return icons;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        int height = getIconHeight();
        for (Icon icon : icons) {
            // Each icon is centered vertically in the tallest one. With heights 12 and 16, the
            // 12-pixel icon is drawn at y + 2.
            icon.paintIcon(c, g, x, y + (height - icon.getIconHeight()) / 2);
            x += icon.getIconWidth() + 1;
        }
    }

    public int getIconWidth() {
        int width = 0;
        for (Icon icon : icons) {
            width += icon.getIconWidth() + 1;
        }
        // n icons have n - 1 gaps. An empty list gives 0, not -1.
        return Math.max(0, width - 1);
    }

    public int getIconHeight() {
        int height = 0;
        for (Icon icon : icons) {
            height = Math.max(height, icon.getIconHeight());
        }
        return height;
    }
}
