package com.zendeno.frontend.detail.base.tree;

import com.zendeno.frontend.FrontendUi;

import javax.swing.Icon;

/**
 * The icons of the kinds of probe hot spots: operations done at once and deferred operations.
 */
public final class ProbeIcons {
    /**
     * Loaded once, when the class is first used, and shared by all views.
     */
    public static final Icon DIRECT_OPERATIONS = FrontendUi.loadImage("direct_operations_16.png");
    public static final Icon DEFERRED_OPERATIONS = FrontendUi.loadImage("deferred_operations_16.png");

    private ProbeIcons() {
    }
}
