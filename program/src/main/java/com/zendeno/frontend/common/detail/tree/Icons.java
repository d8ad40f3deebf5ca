package com.zendeno.frontend.common.detail.tree;

import com.zendeno.frontend.FrontendUi;

import javax.swing.Icon;

/**
 * Icons that the heap walker's tree renderers draw next to a node's own icon.
 */
public class Icons {

    /** A reference that comes from a class object (a static field or the constant pool). */
    public static final Icon classReference = FrontendUi.loadImage("class_reference_16.png");

    /**
     * Holds constants only and is never instantiated.
     */
    private Icons() {
    }
}
