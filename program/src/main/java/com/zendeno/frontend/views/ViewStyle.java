package com.zendeno.frontend.views;

/**
 * How a chart view draws: the standard look, or compact for small views inside others.
 */
public enum ViewStyle {
    /**
     * COMPACT is for small chart views nested inside other views.
     */
    STANDARD, COMPACT
}
