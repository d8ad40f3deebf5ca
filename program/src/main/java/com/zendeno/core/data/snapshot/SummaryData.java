package com.zendeno.core.data.snapshot;

import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.tree.TreeUtils.TreeTotals;

/**
 * The allocation hot spots of an object set: the hot spot tree, whose top nodes may belong to several
 * snapshots, and the totals of its values and counts.
 */
public class SummaryData extends TreeData {

    /**
     * Adds nothing to TreeData; the type alone marks the tree as a hot spot tree.
     */
    public SummaryData(InvocationFilter filter, TreeTotals totals) {
        super(filter, totals);
    }
}
