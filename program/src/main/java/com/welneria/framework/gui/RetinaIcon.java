package com.welneria.framework.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * The double-resolution ("@2x") image of an icon for scaled displays: it keeps the size of the
 * normal icon and draws the large image into it, so each display pixel gets an image pixel.
 */
public class RetinaIcon extends ScalableIcon {
    private final ImageIcon large;
    private final ScalableIcon base;

    RetinaIcon(URL retinaUrl, String name, ScalableIcon base) {
        // Built on the normal icon's URL; the large image is used only for painting.
        super(base.getUrl(), name);
        this.large = new ImageIcon(retinaUrl);
        this.base = base;
    }

    public ScalableIcon getBase() {
        return base;
    }

    @Override
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        // A copy of the graphics keeps the interpolation hint off the caller's graphics. The copy
        // is disposed after.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // Scaled into the normal size: a 32 by 32 image fills a 16 by 16 icon.
        g2.drawImage(large.getImage(), x, y, getIconWidth(), getIconHeight(), c);
        g2.dispose();
    }
}
