package com.welneria.framework.gui.treemap;

/** The depth of a node below the root of a tree map, the root being at depth 0. */
public class DepthCounter {
    private final int depth;

    public DepthCounter(int depth) {
        this.depth = depth;
    }

    /**
     * It is a double like getValue, though the depth is always a whole number.
     */
    public double getDepth() {
        return depth;
    }

    /** The depth as the value a tree map colours or sizes by. */
    public double getValue() {
        return depth;
    }
}
