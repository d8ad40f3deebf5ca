package com.zendeno.frontend.calltree.views.tree;

import com.zendeno.frontend.FrontendUi;

import javax.swing.Icon;

/**
 * Icons of the call tree analyses' nodes: a backtrace node, one of the calls that lead to the
 * analysed method.
 */
public final class CallTreeIcons {
    /**
     * Loaded once, when the class is first used, and shared by every backtrace node.
     */
    public static final Icon BACKTRACE = FrontendUi.loadImage("backtrace_16.png");

    private CallTreeIcons() {
    }
}
