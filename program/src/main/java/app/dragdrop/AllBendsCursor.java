package app.dragdrop;

import app.base.EdgeCursor;

import java.util.ArrayList;
import java.util.List;

/** A cursor over every bend of every edge of a graph view, edge by edge. */
public class AllBendsCursor extends BendCursor {

    public AllBendsCursor(GraphView graph) {
        super(collect(graph));
    }

    /**
     * Bends are gathered once, here: edge by edge in the graph's edge order, and along each edge
     * in path order. Bends added later are not walked.
     */
    private static List<Bend> collect(GraphView graph) {
        List<Bend> all = new ArrayList<>();
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            EdgeComponent r = graph.getEdgeRealizer(ec.edge());
            for (int i = 0; i < r.bendCount(); i++) all.add(r.getBend(i));
        }
        return all;
    }
}
