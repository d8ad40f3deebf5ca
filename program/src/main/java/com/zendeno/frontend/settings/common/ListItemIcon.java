package com.zendeno.frontend.settings.common;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * The icon of an entry of a settings list: it paints the image the subclass gives, and keeps the
 * entries aligned (16 by 16 pixels) where the image is missing.
 */
public abstract class ListItemIcon implements Icon {
    /**
     * Fallback size used when getIcon gives null, so entries without an image keep their text
     * aligned with the others.
     */
    private static final int SIZE = 16;

    protected abstract Icon getIcon();

    /**
     * A null image paints nothing, and the fallback size still reserves the space.
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Icon icon = getIcon();
        if (icon != null) {
            icon.paintIcon(c, g, x, y);
        }
    }

    public int getIconWidth() {
        Icon icon = getIcon();
        return icon != null ? icon.getIconWidth() : SIZE;
    }

    public int getIconHeight() {
        Icon icon = getIcon();
        return icon != null ? icon.getIconHeight() : SIZE;
    }
}
