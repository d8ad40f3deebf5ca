package com.zendeno.frontend.views.heapwalker.references.tree.stats;

import java.text.DecimalFormat;

/**
 * How the heap walker shows retained sizes.
 */
public class RetainedSizes {
    /**
     * A share of the heap's retained size in percent, one decimal, e.g. "12.5 %".
     */
    public static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("0.0 '%'");

    /**
     * Private because the class only holds the format and is never instantiated.
     */
    private RetainedSizes() {
    }
}
