package com.zendeno.frontend.view.cpu.bars;

import com.zendeno.frontend.components.detail.tree.BarIcons;

import java.awt.Color;

import javax.swing.Icon;

/**
 * The time bars of the CPU trees as the legends show them: the self time of a hot spot.
 */
public final class SizeBarIcons {
    /**
     * One icon, made once when the class loads, is shared by every self-time bar.
     */
    public static final Icon SELF_TIME_ICON = BarIcons.barIcon(new Color(0x50, 0x78, 0xB8));

    private SizeBarIcons() {
    }
}
