package app.algo;

import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeList2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Copies graphs, or the part of a graph that some of its nodes span, through a {@link CopyFactory}
 * that makes the graph, nodes and edges of the copy. A copier made for a graph by
 * {@link #create(Digraph)} or {@link #copy(Digraph)} holds a copy of it that flush renews and
 * clear empties.
 */
public class GraphCopier {
    private final CopyFactory factory;
    private Digraph source;
    private Digraph copy;

    /** Makes the graph, nodes and edges of a copy. */
    public interface CopyFactory {

        /** A node in the target graph for the given node of the source. */
        Node2 copyNode(Digraph target, Node2 node);

        /** An edge in the target graph between the copies of the given edge's ends. */
        Edge copyEdge(Digraph target, Node2 source, Node2 targetNode, Edge edge);

        /** A new, empty graph to copy into. */
        Digraph createGraph();

        /** Called before elements are copied. */
        void preCopy(Digraph source, Digraph target);

        /** Called after the copy with the maps from the source's nodes and edges to their copies. */
        void postCopy(Digraph source, Digraph target, Map nodeMap, Map edgeMap);
    }

    /** A copy factory under other names: mapNode, mapEdge, getSource (the new graph), onGraphCopy, onCopyMapped. */
    public interface NodeMapper extends CopyFactory {

        Node2 mapNode(Digraph target, Node2 node);

        Edge mapEdge(Digraph target, Node2 source, Node2 targetNode, Edge edge);

        Digraph getSource();

        void onGraphCopy(Digraph source, Digraph target);

        void onCopyMapped(Digraph source, Digraph target, Map nodeMap, Map edgeMap);

        default Node2 copyNode(Digraph target, Node2 node) { return mapNode(target, node); }

        default Edge copyEdge(Digraph target, Node2 source, Node2 targetNode, Edge edge) {
            return mapEdge(target, source, targetNode, edge);
        }

        /**
         * The graph to copy into comes from getSource.
         */
        default Digraph createGraph() { return getSource(); }

        default void preCopy(Digraph source, Digraph target) { onGraphCopy(source, target); }

        default void postCopy(Digraph source, Digraph target, Map nodeMap, Map edgeMap) {
            onCopyMapped(source, target, nodeMap, edgeMap);
        }
    }

    /**
     * Only create sets the source that flush copies.
     */
    public GraphCopier(CopyFactory factory) {
        this.factory = factory;
    }

    /** A copier for the graph, with its default factory; flush makes the copy. */
    public static GraphCopier create(Digraph graph) {
        // No copy is made yet: copy stays null until flush, and clear does nothing before then.
        GraphCopier copier = new GraphCopier(graph.defaultNodeMapper());
        copier.source = graph;
        return copier;
    }

    /** A copier holding a copy of the graph, made now. */
    public static GraphCopier copy(Digraph graph) {
        GraphCopier copier = create(graph);
        copier.flush();
        return copier;
    }

    /** Copies all of source into target with target's default factory. */
    public static void copy(Digraph source, Digraph target) {
        new GraphCopier(target.defaultNodeMapper()).copy(source, source.nodes(), target);
    }

    /**
     * Copies the given nodes of source, and the edges among them, into target.
     *
     * @return the new nodes, in the order of the given ones
     */
    public NodeList2 copy(Digraph source, NodeCursor nodes, Digraph target) {
        factory.preCopy(source, target);
        // Linked maps keep the order of the given nodes, so edges are copied node by node in that
        // order.
        Map<Node2, Node2> nodeMap = new LinkedHashMap<>();
        Map<Edge, Edge> edgeMap = new LinkedHashMap<>();
        NodeList2 created = new NodeList2();
        for (; nodes.ok(); nodes.next()) {
            // A node the cursor gives twice is copied once.
            if (nodeMap.containsKey(nodes.node())) continue;
            Node2 c = factory.copyNode(target, nodes.node());
            nodeMap.put(nodes.node(), c);
            created.add(c);
        }
        // Only out-edges are walked, so each edge between copied nodes, a self-loop included, is
        // copied once.
        for (Node2 v : nodeMap.keySet()) {
            for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                Node2 t = nodeMap.get(e.target());
                // Edges to nodes outside the given ones are left out.
                if (t == null) continue;
                Edge c = factory.copyEdge(target, nodeMap.get(v), t, e);
                // A factory may return null to leave an edge out; such an edge has no entry in
                // edgeMap.
                if (c != null) edgeMap.put(e, c);
            }
        }
        factory.postCopy(source, target, nodeMap, edgeMap);
        return created;
    }

    /** Renews the copy of the graph this copier was made for. */
    public void flush() {
        // Each flush makes a new graph; the previous copy is dropped, not cleared.
        copy = factory.createGraph();
        copy(source, source.nodes(), copy);
    }

    /** Empties the copy. */
    public void clear() {
        if (copy != null) copy.clear();
    }
}
