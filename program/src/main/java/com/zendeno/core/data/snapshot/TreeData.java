package com.zendeno.core.data.snapshot;

import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.tree.TreeUtils.TreeTotals;

/**
 * The allocation tree of an object set: its call tree and the totals of its values and counts.
 */
public class TreeData {
    private final InvocationFilter filter;
    private final TreeTotals totals;

    /**
     * Both are kept as given. The filter holds the call tree, and totals holds the sums of its
     * values and counts.
     */
    public TreeData(InvocationFilter filter, TreeTotals totals) {
        this.filter = filter;
        this.totals = totals;
    }

    public InvocationFilter getFilter() {
        return filter;
    }

    public TreeTotals getTotals() {
        return totals;
    }
}
