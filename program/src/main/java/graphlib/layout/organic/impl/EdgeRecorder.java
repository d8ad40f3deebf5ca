package graphlib.layout.organic.impl;

import app.base.UndoEdit;
import app.graph.GraphLayout;
import graphlib.base.ListenableGraph;

/**
 * Listens to the graph behind a {@link GraphLayout} while an animated layout runs: when nodes or
 * edges come or go there, the copy is brought up to date on the engine's scheduler, before the
 * engine's next step.
 */
public class EdgeRecorder implements ListenableGraph.Listener {
    private final LayoutEngine engine;
    private final GraphLayout copy;

    public EdgeRecorder(LayoutEngine engine, GraphLayout copy) {
        this.engine = engine;
        this.copy = copy;
    }

    public void onGraphEvent(UndoEdit event) {
        byte type = event.getType();
        // Relies on the order of UndoEdit's type codes: every code up to EDGE_REINSERTION is a
        // node or edge change.
        if (type <= UndoEdit.EDGE_REINSERTION) {
            // Queued, not run now, so the copy changes only between the engine's steps.
            engine.getScheduler().invokeLater(copy::layout);
        }
    }
}
