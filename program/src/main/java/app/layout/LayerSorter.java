package app.layout;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeList;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.graph.LayoutGraph;
import app.graph.layout.LayerSeparator;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

/**
 * Longest-path layering: a node without in-edges lies in layer 0, every other node one layer below
 * the lowest of its predecessors. Self-loops, and the edges that close a cycle (found by a
 * depth-first search from the nodes in their order), are handed back to be removed.
 */
public class LayerSorter implements LayerSeparator {

    public int separate(LayoutGraph graph, NodeIntMap layers, EdgeList removed) {
        Set<Edge> dropped = new HashSet<>();
        Set<Node2> done = new HashSet<>(), onPath = new HashSet<>();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            if (done.contains(nc.node())) continue;
            ArrayDeque<Object[]> stack = new ArrayDeque<>();
            stack.push(new Object[] {nc.node(), nc.node().outEdges()});
            onPath.add(nc.node());
            while (!stack.isEmpty()) {
                Object[] top = stack.peek();
                EdgeCursor out = (EdgeCursor) top[1];
                if (!out.ok()) {
                    stack.pop();
                    onPath.remove(top[0]);
                    done.add((Node2) top[0]);
                    continue;
                }
                Edge e = out.edge();
                out.next();
                Node2 w = e.target();
                if (onPath.contains(w)) {
                    dropped.add(e);
                } else if (!done.contains(w)) {
                    onPath.add(w);
                    stack.push(new Object[] {w, w.outEdges()});
                }
            }
        }
        // Kahn's order over the remaining edges gives each node its longest path from a source.
        int[] layer = new int[graph.nodeCount()], in = new int[graph.nodeCount()];
        ArrayDeque<Node2> ready = new ArrayDeque<>();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            for (EdgeCursor ec = nc.node().inEdges(); ec.ok(); ec.next()) if (!dropped.contains(ec.edge())) in[nc.node().index()]++;
            if (in[nc.node().index()] == 0) ready.add(nc.node());
        }
        int count = 0;
        while (!ready.isEmpty()) {
            Node2 v = ready.poll();
            count = Math.max(count, layer[v.index()] + 1);
            for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
                if (dropped.contains(ec.edge())) continue;
                Node2 w = ec.edge().target();
                layer[w.index()] = Math.max(layer[w.index()], layer[v.index()] + 1);
                if (--in[w.index()] == 0) ready.add(w);
            }
        }
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) layers.setInt(nc.node(), layer[nc.node().index()]);
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) if (dropped.contains(ec.edge())) removed.add(ec.edge());
        return count;
    }
}
