package com.welneria.framework.gui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/** A translucent image to paint a component into, then draw it as a whole (with an alpha, say). */
public class PaintBuffer extends BufferedImage {
    public PaintBuffer(int width, int height) {
        // BufferedImage rejects a zero or negative size, as from a component not yet laid out;
        // those become 1.
        super(Math.max(1, width), Math.max(1, height), TYPE_INT_ARGB);
    }

    public void paintTo(Graphics2D g) {
        g.drawImage(this, 0, 0, null);
    }
}
