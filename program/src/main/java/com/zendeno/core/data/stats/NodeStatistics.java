package com.zendeno.core.data.stats;

/**
 * The statistics of a call tree node that its statistics panel shows: total time, self time,
 * invocation count and self count, of the node itself, of all its calls in the selected subtree
 * and of all its calls in the whole tree. Each of the three is given as {total, self, count,
 * self count}.
 */
public class NodeStatistics {

    /**
     * Indices into each of the three arrays. Each array needs at least four elements, else a
     * getter throws ArrayIndexOutOfBoundsException.
     */
    private static final int TOTAL = 0;
    private static final int SELF = 1;
    private static final int COUNT = 2;
    private static final int SELF_COUNT = 3;

    private final long[] node;
    private final long[] subTree;
    private final long[] all;

    /**
     * The arrays are kept, not copied, so later writes to them show in the getters. Example: node
     * {500, 120, 3, 1} gives total 500, self 120, count 3 and self count 1.
     */
    public NodeStatistics(long[] node, long[] subTree, long[] all) {
        this.node = node;
        this.subTree = subTree;
        this.all = all;
    }

    public long getTotal() {
        return node[TOTAL];
    }

    public long getSelf() {
        return node[SELF];
    }

    public long getCount() {
        return node[COUNT];
    }

    public long getSelfCount() {
        return node[SELF_COUNT];
    }

    public long getSubTreeTotal() {
        return subTree[TOTAL];
    }

    public long getSubTreeSelf() {
        return subTree[SELF];
    }

    public long getSubTreeCount() {
        return subTree[COUNT];
    }

    public long getSubTreeSelfCount() {
        return subTree[SELF_COUNT];
    }

    public long getAllTotal() {
        return all[TOTAL];
    }

    public long getAllSelf() {
        return all[SELF];
    }

    public long getAllCount() {
        return all[COUNT];
    }

    public long getAllSelfCount() {
        return all[SELF_COUNT];
    }
}
