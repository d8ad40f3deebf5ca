package app.algo;

import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.Provider;
import app.base.ValueSetter;

import java.util.Arrays;

/**
 * The components of a graph: connected components of its nodes, strongly connected components of
 * its nodes, and biconnected components of its edges. Each method writes a component index, 0 to
 * count - 1, for each element and returns the count.
 */
public final class LayeringUtils {

    private LayeringUtils() {
    }

    /** The connected components, edge directions ignored; the provider must also be a ValueSetter. */
    public static int partition(Digraph graph, Provider components) {
        // Throws ClassCastException if the provider is not a ValueSetter.
        ValueSetter out = (ValueSetter) components;
        int[] comp = new int[graph.nodeCount()];
        Arrays.fill(comp, -1);
        Node2[] queue = new Node2[comp.length];
        int count = 0;
        for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
            if (comp[c.node().index()] >= 0) continue;
            int head = 0, tail = 0;
            queue[tail++] = c.node();
            // Marked when queued, so a node enters the queue once and n slots suffice.
            comp[c.node().index()] = count;
            while (head < tail) {
                Node2 v = queue[head++];
                out.setInt(v, count);
                for (NodeCursor n = v.neighbors(); n.ok(); n.next()) {
                    if (comp[n.node().index()] < 0) {
                        comp[n.node().index()] = count;
                        queue[tail++] = n.node();
                    }
                }
            }
            count++;
        }
        return count;
    }

    /**
     * computeLayering, countLayers and connectedComponents are partition under other names.
     */
    public static int computeLayering(Digraph graph, Provider components) { return partition(graph, components); }

    public static int countLayers(Digraph graph, Provider components) { return partition(graph, components); }

    public static int connectedComponents(Digraph graph, Provider components) { return partition(graph, components); }

    /** The strongly connected components of the nodes (Tarjan's algorithm). */
    public static int layerNodes(Digraph graph, ValueSetter components) {
        int n = graph.nodeCount();
        // number 0 means not yet reached, as numbers start at 1; open holds reached nodes whose
        // component is not yet known.
        int[] number = new int[n], low = new int[n], comp = new int[n];
        Arrays.fill(comp, -1);
        Edge[] next = new Edge[n];
        Node2[] path = new Node2[n], open = new Node2[n];
        int numbered = 0, count = 0, openTop = 0;
        for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
            if (number[c.node().index()] > 0) continue;
            int top = 0;
            path[0] = c.node();
            number[c.node().index()] = low[c.node().index()] = ++numbered;
            next[c.node().index()] = c.node().firstOutEdge();
            open[openTop++] = c.node();
            while (top >= 0) {
                Node2 v = path[top];
                int i = v.index();
                Edge e = next[i];
                if (e != null) {
                    next[i] = e.nextOutEdge();
                    int u = e.target().index();
                    if (number[u] == 0) {
                        number[u] = low[u] = ++numbered;
                        next[u] = e.target().firstOutEdge();
                        open[openTop++] = e.target();
                        path[++top] = e.target();
                    } else if (comp[u] < 0) {
                        low[i] = Math.min(low[i], number[u]);
                    }
                    continue;
                }
                // v is the first-reached node of its component, which is every node above it on
                // open.
                if (low[i] == number[i]) {
                    Node2 w;
                    do {
                        w = open[--openTop];
                        // A component is numbered only after every component it reaches, so edges
                        // between components go from higher numbers to lower.
                        comp[w.index()] = count;
                        components.setInt(w, count);
                    } while (w != v);
                    count++;
                }
                // A finished node passes its low to the node below it on the path.
                if (--top >= 0) low[path[top].index()] = Math.min(low[path[top].index()], low[i]);
            }
        }
        return count;
    }

    /**
     * The biconnected components of the edges, edge directions ignored: two edges share a
     * component when a cycle runs through both. A self-loop is a component of its own.
     */
    public static int layerEdges(Digraph graph, ValueSetter components) {
        int n = graph.nodeCount();
        int[] number = new int[n], low = new int[n];
        // via is the edge each node was reached by; open holds edges whose component is not yet
        // known.
        Edge[] via = new Edge[n], next = new Edge[n];
        boolean[] inEdges = new boolean[n];
        boolean[] done = new boolean[graph.edgeCount()];
        Node2[] path = new Node2[n];
        Edge[] open = new Edge[graph.edgeCount()];
        int numbered = 0, count = 0, openTop = 0;
        for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
            if (number[c.node().index()] > 0) continue;
            int top = 0;
            path[0] = c.node();
            number[c.node().index()] = low[c.node().index()] = ++numbered;
            next[c.node().index()] = c.node().firstOutEdge();
            while (top >= 0) {
                Node2 v = path[top];
                int i = v.index();
                Edge e = next[i];
                // Out-edges first, then in-edges, so edge directions are ignored.
                if (e == null && !inEdges[i]) {
                    inEdges[i] = true;
                    e = next[i] = v.firstInEdge();
                }
                if (e != null) {
                    next[i] = inEdges[i] ? e.nextInEdge() : e.nextOutEdge();
                    if (e.isSelfLoop()) {
                        // A self-loop shows up among both the out- and in-edges of its node; done
                        // keeps it from a second number.
                        if (!done[e.index()]) components.setInt(e, count++);
                        done[e.index()] = true;
                        continue;
                    }
                    // Only the reaching edge itself is skipped, so a second edge between the same
                    // two nodes counts as a cycle and shares their component.
                    if (e == via[i] || done[e.index()]) continue;
                    // Each edge appears at both its ends; done lets the end that sees it first
                    // handle it.
                    done[e.index()] = true;
                    open[openTop++] = e;
                    int u = e.opposite(v).index();
                    if (number[u] == 0) {
                        number[u] = low[u] = ++numbered;
                        via[u] = e;
                        next[u] = e.opposite(v).firstOutEdge();
                        path[++top] = e.opposite(v);
                    } else {
                        low[i] = Math.min(low[i], number[u]);
                    }
                    continue;
                }
                // The start node has no parent; its components were taken at its children.
                if (--top < 0) break;
                int parent = path[top].index();
                low[parent] = Math.min(low[parent], low[i]);
                // No edge below i reaches above parent, so the edges pushed since via[i] make one
                // component.
                if (low[i] >= number[parent]) {
                    Edge f;
                    do {
                        f = open[--openTop];
                        components.setInt(f, count);
                    } while (f != via[i]);
                    count++;
                }
            }
        }
        return count;
    }
}
