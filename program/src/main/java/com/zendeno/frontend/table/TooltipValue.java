package com.zendeno.frontend.table;

/**
 * A column header value that brings its own tool tip.
 */
public interface TooltipValue {
    /**
     * The text shown as this header's tool tip.
     */
    String getTooltip();
}
