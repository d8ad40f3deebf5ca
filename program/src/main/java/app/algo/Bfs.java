package app.algo;

import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeList2;
import app.base.ValueSetter;

import java.util.ArrayList;
import java.util.List;

/** Breadth-first search. */
public final class Bfs {

    private Bfs() {
    }

    /**
     * The layers of a breadth-first search from the given nodes: layer 0 holds them, layer i the
     * nodes i edges away. A directed search follows edges from source to target only. Each reached
     * node gets its layer number in levels; nodes that are not reached get none.
     */
    public static NodeList2[] getLayers(Digraph graph, NodeList2 roots, boolean directed, ValueSetter levels) {
        boolean[] seen = new boolean[graph.nodeCount()];
        List<NodeList2> layers = new ArrayList<>();
        NodeList2 layer = new NodeList2();
        for (NodeCursor c = roots.nodes(); c.ok(); c.next()) {
            // A root listed twice goes into layer 0 once.
            if (!seen[c.node().index()]) layer.add(c.node());
            seen[c.node().index()] = true;
        }
        while (!layer.isEmpty()) {
            NodeList2 following = new NodeList2();
            for (NodeCursor c = layer.nodes(); c.ok(); c.next()) {
                // layers.size() is this layer's number, as a layer is added to layers only after
                // its nodes are done.
                levels.setInt(c.node(), layers.size());
                for (Edge e = c.node().firstOutEdge(); e != null; e = e.nextOutEdge()) reach(e.target(), seen, following);
                if (directed) continue;
                for (Edge e = c.node().firstInEdge(); e != null; e = e.nextInEdge()) reach(e.source(), seen, following);
            }
            layers.add(layer);
            layer = following;
        }
        // Empty roots give an empty array.
        return layers.toArray(new NodeList2[0]);
    }

    private static void reach(Node2 v, boolean[] seen, NodeList2 layer) {
        if (seen[v.index()]) return;
        // Marking on discovery rather than on processing keeps a node that two nodes of one layer
        // reach from entering the next layer twice.
        seen[v.index()] = true;
        layer.add(v);
    }
}
