package com.zendeno.frontend.detail.views.methods;

import com.zendeno.frontend.FrontendUi;

import javax.swing.Icon;

/**
 * The icon of a method in the method choosers and method lists.
 */
public final class Icons {
    /**
     * Loaded once, when the class is first used, and shared by all choosers and lists.
     */
    public static final Icon icon = FrontendUi.loadImage("method_16.png");

    private Icons() {
    }
}
