package com.zendeno.core.protocol.snapshot;

import com.zendeno.core.data.stats.NodeStatistics;
import com.zendeno.core.model.InvocationFilter;

/**
 * The statistics of a call tree node, worked out from the tree that the view shows, as its
 * statistics panel explains them. An occurrence of the node is a node with the same key (method
 * and line). Self time is a node's time less its children's, self count its count less its
 * children's.
 * <ul>
 * <li>this invocation: the node's own figures;</li>
 * <li>sub-tree: the node's total time; self time, count and self count summed over the node and
 * its recursive occurrences below it;</li>
 * <li>all invocations: the total time of the occurrences of the whole tree that are not below
 * another occurrence; self time, count and self count summed over all occurrences.</li>
 * </ul>
 * The summary and leaf-only flags of the allocation and probe analyses are taken, but no caller
 * says how they change the figures, so they don't.
 */
public class InvocationDetails extends NodeStatistics {

    public InvocationDetails(InvocationFilter tree, InvocationFilter node, boolean summary, boolean leafOnly) {
        this(figures(tree, node));
    }

    /**
     * From the figures of the node, its sub-tree and all invocations, as the agent works them out.
     */
    public InvocationDetails(long[][] figures) {
        // The rows are own, sub-tree and all invocations, each holding total, self, count and self
        // count.
        super(figures[0], figures[1], figures[2]);
    }

    private static long[][] figures(InvocationFilter tree, InvocationFilter node) {
        long[] own = own(node);
        long[] subTree = new long[4];
        // Example: a node with total 100 and self 40, with an occurrence below it with self 20,
        // gives a sub-tree total of 100 and self of 60.
        sum(node, node, subTree, false);
        // The sub-tree's total is the node's own total, whatever the occurrences below would add.
        subTree[0] = own[0];
        long[] all = new long[4];
        // Starts from the root, so occurrences in other branches count too.
        sum(tree, node, all, false);
        return new long[][] {own, subTree, all};
    }

    /**
     * Total, self, count and self count of one node.
     */
    private static long[] own(InvocationFilter node) {
        InvocationFilter.ProfileTreeData data = node.getData();
        long self = data.getValue();
        long selfCount = data.getCount();
        for (int i = 0; i < node.getChildCount(); i++) {
            InvocationFilter.ProfileTreeData child = node.getChildAt(i).getData();
            self -= child.getValue();
            selfCount -= child.getCount();
        }
        // Example: a total of 100 with children totalling 60 gives a self time of 40.
        return new long[] {data.getValue(), self, data.getCount(), selfCount};
    }

    /**
     * Adds the figures of the occurrences of the node at and below the given one; a total only
     * where no occurrence lies above.
     */
    private static void sum(InvocationFilter at, InvocationFilter node, long[] sums, boolean nested) {
        boolean occurrence = at.getData() != null && at.getData().hasSameKey(node.getData());
        if (occurrence) {
            long[] own = own(at);
            // Nested occurrences add their self figures but not their total, which the outer total
            // already holds.
            if (!nested) {
                sums[0] += own[0];
            }
            for (int i = 1; i < 4; i++) {
                sums[i] += own[i];
            }
        }
        for (int i = 0; i < at.getChildCount(); i++) {
            sum(at.getChildAt(i), node, sums, nested || occurrence);
        }
    }
}
