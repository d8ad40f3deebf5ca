package com.zendeno.frontend.components.shared.graph;

/**
 * How far a node of a graph view is expanded: not yet (its neighbours are not in the graph), or
 * fully (all its neighbours are shown).
 */
public enum ExpansionState {
    /**
     * The state every NodeItem starts in.
     */
    UNEXPANDED,
    FULL
}
