package com.zendeno.frontend.shared.detail.tree;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.components.detail.tree.BarIcons;
import com.zendeno.frontend.ui.detail.legend.Icons;

import java.awt.Color;

import javax.swing.Icon;

/**
 * The icons of call tree nodes: the empty icon of a node without one, and the overlays drawn beside
 * a node's icon for a call site, recursive calls and merged recursive stacks, and the bar of a
 * contribution to a hot spot.
 */
public final class TreeIcons {
    /**
     * These icons are made once, when the class is first used, and every tree shares the same
     * instances.
     */
    public static final Icon EMPTY_ICON = FrontendUi.emptyIcon;
    /** The same icon as the call site's legend entry. */
    public static final Icon CALL_SITE_ICON = Icons.CALL_SITE;
    public static final Icon RECURSION_ICON = FrontendUi.loadImage("recursion_overlay_16.png");
    public static final Icon MERGED_ICON = FrontendUi.loadImage("merged_stacks_overlay_16.png");
    /** The bar of a nested node's contribution to its hot spot. */
    public static final Icon CONTRIBUTION_ICON = BarIcons.barIcon(new Color(0xC8, 0xD8, 0xF0));

    /**
     * Only constants; no instances.
     */
    private TreeIcons() {
    }
}
