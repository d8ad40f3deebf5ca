package com.zendeno.frontend.detail.views.tree;

import com.zendeno.frontend.ui.detail.legend.Icons;

import javax.swing.Icon;

/**
 * The kinds of request tracking nodes that the tree legends explain, with their icons.
 */
public enum NodeIconType {
    /**
     * Each kind takes its image from the legend icons, so tree and legend show the same one.
     */
    EXECUTION_SITE(Icons.EXECUTION_SITE),
    THREAD_START(Icons.THREAD_START);

    private final Icon icon;

    NodeIconType(Icon icon) {
        this.icon = icon;
    }

    public Icon getIcon() {
        return icon;
    }
}
