package com.zendeno.frontend.ui.detail.legend;

/**
 * The time bars of a call tree node, as keys of the legend: the total time (with nested nodes)
 * and the self time.
 */
public enum Measurement {
    /**
     * Total time, including the nested nodes.
     */
    TOTAL,
    /**
     * Self time only.
     */
    SELF
}
