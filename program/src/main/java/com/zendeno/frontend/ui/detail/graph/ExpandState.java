package com.zendeno.frontend.ui.detail.graph;

/**
 * How far the callees of a graph node are shown: not at all, those above the threshold
 * (partially), or all of them.
 */
public enum ExpandState {
    UNEXPANDED,
    PARTIAl,
    /**
     * UNEXPANDED is the state a new node item starts in.
     */
    FULL
}
