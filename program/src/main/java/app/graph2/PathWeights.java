package app.graph2;

import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import app.base.NodeCursor;

import java.util.Arrays;

/**
 * Lengths of shortest paths (Dijkstra's algorithm on the node array); a node that can't be
 * reached is at infinity. Rows and columns go by node index.
 */
final class PathWeights {

    private PathWeights() {
    }

    /** The shortest path lengths between all nodes, with the edge lengths given by edge index. */
    static void fillMatrix(Digraph graph, boolean directed, double[] edgeLengths, double[][] matrix) {
        for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
            // Each row is filled independently from its own node. matrix needs a row for every
            // node index.
            fill(graph, c.node(), directed, edgeLengths, matrix[c.node().index()]);
        }
    }

    /** The number of edges on shortest paths from the node to each node. */
    static void fillRow(Digraph graph, Node2 from, boolean directed, double[] row) {
        fill(graph, from, directed, null, row);
    }

    private static void fill(Digraph graph, Node2 from, boolean directed, double[] edgeLengths, double[] row) {
        // Every cell starts at infinity, so nodes that are never reached stay there.
        Arrays.fill(row, Double.POSITIVE_INFINITY);
        boolean[] done = new boolean[graph.nodeCount()];
        Node2[] nodes = graph.getNodeArray();
        row[from.index()] = 0;
        // Each round settles the unsettled node with the smallest finite length, found by a linear
        // scan over all nodes. The loop ends when no such node remains.
        for (Node2 v = from; v != null; ) {
            done[v.index()] = true;
            for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) reach(e, v, edgeLengths, row);
            // Undirected: in-edges are walked too, so each edge counts both ways.
            if (!directed) {
                for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) reach(e, v, edgeLengths, row);
            }
            v = null;
            for (Node2 u : nodes) {
                if (!done[u.index()] && row[u.index()] < Double.POSITIVE_INFINITY && (v == null || row[u.index()] < row[v.index()])) v = u;
            }
        }
    }

    private static void reach(Edge e, Node2 v, double[] edgeLengths, double[] row) {
        Node2 u = e.opposite(v);
        // With no edge lengths, every edge counts 1, so fillRow gives hop counts.
        row[u.index()] = Math.min(row[u.index()], row[v.index()] + (edgeLengths == null ? 1 : edgeLengths[e.index()]));
    }
}
