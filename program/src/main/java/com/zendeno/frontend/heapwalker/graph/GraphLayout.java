package com.zendeno.frontend.heapwalker.graph;

import app.layout.hier.HierarchicLayouter;

/**
 * The layout of the reference graph: hierarchic, from top to bottom, as the graph's edges run.
 */
public class GraphLayout extends HierarchicLayouter {

    public GraphLayout(ReferenceGraphView view) {
        setOrientation(TOP_TO_BOTTOM);
    }
}
