package app.dragdrop;

import app.base.Edge;
import app.base.Node2;

/** An edge of a graph view, which holds its edge component. */
public class RealizedEdge extends Edge {
    EdgeComponent realizer;

    /** Creates the edge in the graph, placed next to e1 and e2 as {@link app.base.Digraph#createEdge} does. */
    public RealizedEdge(GraphView graph, Node2 source, Edge e1, Node2 target, Edge e2, int d1, int d2,
                        EdgeComponent realizer) {
        // The edge is built first; only then are the edge and its component linked to each other.
        super(graph, source, e1, target, e2, d1, d2);
        this.realizer = realizer;
        realizer.setEdge(this);
    }
}
