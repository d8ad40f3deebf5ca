package com.zendeno.frontend.detail.views.tree;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * The icon of a kind of request tracking node; nothing is drawn where the image is missing.
 */
public class NodeIcon implements Icon {
    private final NodeIconType type;

    public NodeIcon(NodeIconType type) {
        this.type = type;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // The image is looked up at every paint, so a kind without an image paints nothing.
        Icon icon = type.getIcon();
        if (icon != null) {
            icon.paintIcon(c, g, x, y);
        }
    }

    @Override
    public int getIconWidth() {
        Icon icon = type.getIcon();
        // Without an image the icon still takes 16 by 16, so it keeps its room beside the text.
        return icon == null ? 16 : icon.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        Icon icon = type.getIcon();
        return icon == null ? 16 : icon.getIconHeight();
    }
}
