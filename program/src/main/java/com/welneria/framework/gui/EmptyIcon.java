package com.welneria.framework.gui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** An icon that only takes up space; its width can change (an indentation). */
public class EmptyIcon implements Icon {
    private int width;
    private final int height;

    public EmptyIcon(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    /**
     * The icon cannot tell its component of the change, so the component must be revalidated and
     * repainted.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return height;
    }
}
