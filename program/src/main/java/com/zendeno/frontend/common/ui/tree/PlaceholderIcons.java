package com.zendeno.frontend.common.ui.tree;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The icon drawn where a tree node has none of its own, so that the labels of all nodes line up.
 */
public final class PlaceholderIcons {
    /**
     * A new ARGB image is fully transparent, so the icon draws nothing but takes the 16 × 16 of a
     * node icon.
     */
    public static final Icon PLACEHOLDER = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

    private PlaceholderIcons() {
    }
}
