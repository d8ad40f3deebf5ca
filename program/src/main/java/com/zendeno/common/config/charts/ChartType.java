package com.zendeno.common.config.charts;

/**
 * How a tracker chart draws its series.
 */
public enum ChartType {
    /**
     * The only constant, so every chart draws its series as lines.
     */
    LINE
}
