package app.graph2;

import app.base.Digraph;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.Provider;

/**
 * Ranks the nodes of a graph so that each edge spans at least its minimum length while the spans,
 * weighted, are kept short ({@link app.algo.Balancer}), and shifts the ranks to start at 0. The
 * edges that span just their minimum length are marked in the tight-edge map, when one is given.
 * The balancing starts from the longest paths and runs to its end, so neither given ranks, a root
 * node nor a time limit change the result.
 */
class FlowSolver {

    /** @return the number of ranks */
    int solve(Digraph graph, NodeIntMap ranks, Provider weights, Provider minLengths, EdgeDoubleMap tight, Node2 root,
              boolean valid) {
        return solveWithLimit(graph, ranks, weights, minLengths, tight, root, valid, Long.MAX_VALUE);
    }

    int solveWithLimit(Digraph graph, NodeIntMap ranks, Provider weights, Provider minLengths, EdgeDoubleMap tight,
                       Node2 root, boolean valid, long limit) {
        // An empty graph has no ranks. Returning here keeps the MAX_VALUE and MIN_VALUE starting
        // values out of the result.
        if (graph.isEmpty()) return 0;
        app.algo.Balancer.balance(graph, ranks, weights, minLengths);
        // min and max are taken before the shift, so their difference is the rank span either way.
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            min = Math.min(min, ranks.getInt(nc.node()));
            max = Math.max(max, ranks.getInt(nc.node()));
        }
        // The smallest rank becomes 0. For example, ranks -2..3 become 0..5.
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) ranks.setInt(nc.node(), ranks.getInt(nc.node()) - min);
        if (tight != null) {
            for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
                // The shift leaves rank differences unchanged, so tightness is the same before or
                // after it.
                tight.setBool(ec.edge(), ranks.getInt(ec.edge().target()) - ranks.getInt(ec.edge().source())
                        == minLengths.getInt(ec.edge()));
            }
        }
        // For example, min -2 and max 3 give 3 - (-2) + 1 = 6 ranks.
        return max - min + 1;
    }
}
