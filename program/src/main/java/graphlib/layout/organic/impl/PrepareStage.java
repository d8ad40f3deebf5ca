package graphlib.layout.organic.impl;

import app.base.BendList;
import app.base.Edge;
import app.base.EdgeCursor;
import app.geom.Point2D2;
import app.graph.LayoutGraph;

/** The output of a run on a plain layout graph: the nodes' centers go to the graph, and its edges become straight lines. */
public class PrepareStage implements Stage {

    public PrepareStage() {
    }

    public void beforeLayout(LayoutEngine engine, LayoutGraph graph) {
    }

    public void afterLayout(LayoutEngine engine, LayoutGraph graph) {
        for (NodeState n : engine.nodes()) {
            // Node states hold centers, so the graph gets centers too, not corners.
            graph.setCenter(n.node, n.x, n.y);
        }
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            // Bends and end points are reset on every edge, so no bend from an earlier layout
            // stays on the moved nodes.
            graph.setBends(e, new BendList());
            graph.setSourcePoint(e, Point2D2.ORIGIN);
            graph.setTargetPoint(e, Point2D2.ORIGIN);
        }
    }
}
