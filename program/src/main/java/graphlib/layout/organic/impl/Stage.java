package graphlib.layout.organic.impl;

import app.graph.LayoutGraph;

/** A step of a {@link LayoutEngine} run: before the forces start, and when the positions go out. */
public interface Stage {

    /** Called in the order the stages were added, after the engine has read the graph's nodes. */
    void beforeLayout(LayoutEngine engine, LayoutGraph graph);

    /** Called in the order the stages were added, when the run ends (and after each step while animating). */
    void afterLayout(LayoutEngine engine, LayoutGraph graph);
}
