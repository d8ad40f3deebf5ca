package com.zendeno.frontend.ui.detail.metric;

/**
 * What a value of a view measures, which decides how it is formatted and what the view sorts by:
 * a time, a size in bytes or a count.
 */
public enum MetricType {
    /**
     * Determines how values are formatted and what the view sorts by.
     */
    TIME,
    SIZE,
    COUNT
}
