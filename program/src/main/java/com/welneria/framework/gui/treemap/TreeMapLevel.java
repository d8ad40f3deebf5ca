package com.welneria.framework.gui.treemap;

/** The level of a node in a tree map: its depth below the root. */
public class TreeMapLevel extends DepthCounter {
    /**
     * The level is stored as the depth, with 0 for the root.
     */
    public TreeMapLevel(int level) {
        super(level);
    }
}
