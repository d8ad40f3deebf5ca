package com.zendeno.frontend.common.ui.tree;

import com.zendeno.frontend.FrontendUi;

import javax.swing.Icon;

/**
 * Marks drawn beside tree nodes: a deferred payload (one whose operation completed later, on
 * another thread).
 */
public final class Icons {
    public static final Icon DEFERRED = FrontendUi.loadImage("deferred_16.png");

    /**
     * Holds constants only and is never instantiated.
     */
    private Icons() {
    }
}
