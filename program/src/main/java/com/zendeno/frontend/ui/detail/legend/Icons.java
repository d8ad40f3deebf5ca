package com.zendeno.frontend.ui.detail.legend;

import com.zendeno.frontend.FrontendUi;

import javax.swing.Icon;

/**
 * The icons of call tree nodes that the legend explains: exceptional method runs and the sites of
 * request tracking.
 */
public final class Icons {
    /**
     * Loaded once, when the class is first used. Legend keys compare icons by identity, so entries
     * and nodes must share these instances.
     */
    public static final Icon SEPARATE_EXCEPTIONAL = FrontendUi.loadImage("exceptional_separate_16.png");
    public static final Icon MERGED = FrontendUi.loadImage("exceptional_merged_16.png");
    public static final Icon CURRENT_EXCEPTIONAL = FrontendUi.loadImage("exceptional_current_16.png");
    public static final Icon CALL_SITE = FrontendUi.loadImage("call_site_16.png");
    public static final Icon EXECUTION_SITE = FrontendUi.loadImage("execution_site_16.png");
    public static final Icon THREAD_START = FrontendUi.loadImage("thread_start_16.png");
    public static final Icon CALL_AND_EXECUTION_SITE = FrontendUi.loadImage("call_and_execution_site_16.png");

    /**
     * Holds constants only; no instances.
     */
    private Icons() {
    }
}
