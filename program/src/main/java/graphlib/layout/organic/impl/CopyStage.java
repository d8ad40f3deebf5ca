package graphlib.layout.organic.impl;

import app.graph.GraphLayout;
import app.graph.LayoutGraph;

/** The output of a run on a {@link GraphLayout}: the copy gets the positions and hands them on to the graph it copies. */
public class CopyStage extends PrepareStage {
    private final LayoutEngine engine;

    public CopyStage(LayoutEngine engine) {
        this.engine = engine;
    }

    @Override
    public void afterLayout(LayoutEngine engine, LayoutGraph graph) {
        // Passes the engine this stage was made with, not the one given. The copy gets the
        // positions before applyLayout hands them on.
        super.afterLayout(this.engine, graph);
        ((GraphLayout) graph).applyLayout();
    }
}
