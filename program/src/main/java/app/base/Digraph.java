package app.base;

import app.algo.GraphCopier;
import graphlib.base.ListenableGraph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A directed graph: nodes and edges with dense indices, node and edge maps, data providers
 * registered under keys, and listeners that get an {@link UndoEdit} for each change.
 * beginUpdate/endUpdate (firePreEvent/firePostEvent) bracket a group of changes. Hidden elements
 * are taken out without telling the listeners and can be put back with the reinsert methods.
 */
public class Digraph implements Graph, ListenableGraph {
    /** Where a new edge goes next to its reference edge. */
    public static final int AFTER = 0, BEFORE = 1;

    /** Flags that some callers read to stop their loops early; they stay 0. */
    public static int i, counter, instanceCount;

    /**
     * A node's index is always its position here. unlink removes by index and renumbers the nodes
     * after it, so indices stay dense, 0 to size-1.
     */
    private final List<Node2> nodes = new ArrayList<>();
    private final List<Edge> edges = new ArrayList<>();
    /**
     * Keys keep the order in which they were first put. Putting a provider under an existing key
     * replaces it in place.
     */
    private final Map<Object, Provider> providers = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    public Digraph() {
    }

    // ---- creating and removing

    public Node2 createNode() {
        Node2 v = new Node2(this);
        // The constructor has already linked the node, so listeners see it inside the graph.
        fire(UndoEdit.NODE_CREATION, v);
        return v;
    }

    public Edge createEdge(Node2 v, Node2 w) {
        return createEdge(v, null, w, null, AFTER, AFTER);
    }

    public Edge newEdge(Node2 v, Node2 w) { return createEdge(v, w); }

    /** Creates an edge from v to w, placed next to e1 among v's out-edges and e2 among w's in-edges. */
    public Edge createEdge(Node2 v, Edge e1, Node2 w, Edge e2, int d1, int d2) {
        Edge e = new Edge(this, v, e1, w, e2, d1, d2);
        fire(UndoEdit.EDGE_CREATION, e);
        return e;
    }

    public Edge insertEdge(Node2 v, Edge e1, Node2 w, Edge e2, int d1, int d2) {
        return createEdge(v, e1, w, e2, d1, d2);
    }

    public void removeEdge(Edge e) {
        // The edge is unlinked before the event, so listeners see the graph without it.
        unlink(e);
        fire(UndoEdit.EDGE_REMOVAL, e);
    }

    public void deleteEdge(Edge e) { removeEdge(e); }

    /** Removes the node with its edges. */
    public void removeNode(Node2 v) {
        while (v.firstOut != null) removeEdge(v.firstOut);
        while (v.firstIn != null) removeEdge(v.firstIn);
        // The loops above empty both edge lists first. Every EDGE_REMOVAL therefore comes before
        // this node's NODE_REMOVAL.
        unlink(v);
        fire(UndoEdit.NODE_REMOVAL, v);
    }

    public void clear() {
        firePreEvent();
        // Removing the last node each time means unlink renumbers nothing, e.g. 4 nodes need no
        // index shifts at all.
        try {
            while (!nodes.isEmpty()) removeNode(nodes.get(nodes.size() - 1));
        } finally {
            // The finally block keeps PRE_EVENT and POST_EVENT paired even when a listener throws
            // mid-removal.
            firePostEvent();
        }
    }

    public void removeAll() { clear(); }

    /** Takes the edge out without telling the listeners. */
    public void hideEdge(Edge e) { unlink(e); }

    /** Takes the node and its edges out without telling the listeners. */
    public void hideNode(Node2 v) {
        while (v.firstOut != null) unlink(v.firstOut);
        while (v.firstIn != null) unlink(v.firstIn);
        // No events are fired. The node's edges also get graph == null and must be reinserted one
        // by one.
        unlink(v);
    }

    public void hide(Edge e) { hideEdge(e); }

    /** Puts a hidden edge back, last among the edges of its ends, without telling the listeners. */
    public void unhideEdge(Edge e) { link(e, null, null, AFTER, AFTER); }

    public void unhide(Edge e) { unhideEdge(e); }

    public void showEdge(Edge e) { unhideEdge(e); }

    /** Puts a removed node back, at the end. Its edges stay out until they are reinserted. */
    public void reinsertNode(Node2 v) {
        // link throws if the node is still in a graph. The node gets index nodeCount(), which need
        // not be its old index.
        link(v);
        fire(UndoEdit.NODE_REINSERTION, v);
    }

    /** Puts a removed edge back, last among the edges of its ends, which must be in this graph. */
    public void reinsertEdge(Edge e) {
        // link checks that both ends belong to this graph. The edge gets index edgeCount() and is
        // appended.
        link(e, null, null, AFTER, AFTER);
        fire(UndoEdit.EDGE_REINSERTION, e);
    }

    /** Gives the edge new ends; it goes last among their edges and keeps its index. */
    public void changeEdge(Edge e, Node2 newSource, Node2 newTarget) {
        changeEdge(e, newSource, null, newTarget, null, AFTER, AFTER);
    }

    public void reconnectEdge(Edge e, Node2 newSource, Node2 newTarget) { changeEdge(e, newSource, newTarget); }

    public void setEdgeNodes(Edge e, Node2 newSource, Node2 newTarget) { changeEdge(e, newSource, newTarget); }

    /**
     * Gives the edge the source of e1 and the target of e2, placed next to e1 among the source's
     * out-edges and next to e2 among the target's in-edges, before or after as d1 and d2 say.
     */
    public void changeEdge(Edge e, Edge e1, Edge e2, int d1, int d2) {
        // e1 and e2 must not be null here, because their ends supply the new source and target.
        changeEdge(e, e1.source, e1, e2.target, e2, d1, d2);
    }

    private void changeEdge(Edge e, Node2 newSource, Edge e1, Node2 newTarget, Edge e2, int d1, int d2) {
        // All three checks run before PRE_EDGE_CHANGE, so a foreign node fails without leaving an
        // unmatched pre event.
        checkOwner(e.graph);
        checkOwner(newSource.graph);
        checkOwner(newTarget.graph);
        fire(UndoEdit.PRE_EDGE_CHANGE, e);
        // unlinkEnds reads the old source and target, so it must run before they are overwritten.
        // The edges list is untouched, so the index stays.
        unlinkEnds(e);
        e.source = newSource;
        e.target = newTarget;
        linkEnds(e, e1, e2, d1, d2);
        fire(UndoEdit.POST_EDGE_CHANGE, e);
    }

    /** Gives the edge new ends, next to e1 among the source's out-edges and e2 among the target's in-edges. */
    public void reconnectEdgeWithPorts(Edge e, Node2 newSource, Edge e1, int d1, Node2 newTarget, Edge e2, int d2) {
        changeEdge(e, newSource, e1, newTarget, e2, d1, d2);
    }

    /**
     * Swapping the ends puts the edge last in both new lists.
     */
    public void reverseEdge(Edge e) { changeEdge(e, e.target, e.source); }

    // ---- structure

    public int nodeCount() { return nodes.size(); }

    public int getNodeCount() { return nodes.size(); }

    public int edgeCount() { return edges.size(); }

    public boolean isEmpty() { return nodes.isEmpty(); }

    /** Node indices run from 0 to this limit - 1; arrays indexed by index() take this size. */
    public int nodeIndexLimit() { return nodes.size(); }

    public int nodeArraySize() { return nodes.size(); }

    public int nodeCapacity() { return nodes.size(); }

    public int nodeTotal() { return nodes.size(); }

    public int edgeIndexLimit() { return edges.size(); }

    public int edgeCapacity() { return edges.size(); }

    public NodeCursor nodes() { return new ArrayCursor.Nodes(nodes); }

    public NodeCursor getNodeCursor() { return nodes(); }

    public NodeCursor nodeCursor() { return nodes(); }

    public EdgeCursor edges() { return new ArrayCursor.Edges(edges); }

    public EdgeCursor edgeCursor() { return edges(); }

    public EdgeCursor getEdgeCursor() { return edges(); }

    public Node2 firstNode() { return nodes.isEmpty() ? null : nodes.get(0); }

    public Edge firstEdge() { return edges.isEmpty() ? null : edges.get(0); }

    public Edge getFirstEdge() { return firstEdge(); }

    public Node2[] getNodeArray() { return nodes.toArray(new Node2[0]); }

    public Edge[] getEdgeArray() { return edges.toArray(new Edge[0]); }

    /** True for a node or edge of this graph. */
    public boolean contains(Object element) {
        // Hidden and removed elements have graph == null, so they give false.
        return element instanceof Node2 && ((Node2) element).graph == this
            || element instanceof Edge && ((Edge) element).graph == this;
    }

    /** True if an edge runs from source to target. */
    public boolean containsEdge(Node2 source, Node2 target) { return source.getEdgeTo(target) != null; }

    // ---- node and edge maps

    public NodeIntMap createNodeMap() { return new ValueMap.Nodes(null); }

    public EdgeDoubleMap createEdgeMap() { return new ValueMap.Edges(null); }

    /**
     * Maps made here are not kept by the graph, so there is nothing to release.
     */
    public void disposeNodeMap(NodeIntMap map) {
    }

    public NodeIntMap newNodeIntMap() { return createNodeMap(); }

    public void removeNodeMap(NodeIntMap map) { disposeNodeMap(map); }

    public void releaseNodeMap(NodeIntMap map) { disposeNodeMap(map); }

    public void dispose(NodeIntMap map) { disposeNodeMap(map); }

    public void disposeEdgeMap(EdgeDoubleMap map) {
    }

    /** The mapper that copies into this graph: plain nodes and edges, and a new Digraph as the copy. */
    public GraphCopier.NodeMapper defaultNodeMapper() {
        return new GraphCopier.NodeMapper() {
            // The original node is ignored; every copy is a plain new node.
            public Node2 mapNode(Digraph target, Node2 node) { return target.createNode(); }

            public Edge mapEdge(Digraph target, Node2 source, Node2 targetNode, Edge edge) {
                // The original edge is ignored; the copy is appended at both ends.
                return target.createEdge(source, targetNode);
            }

            // Each call returns a fresh empty graph.
            public Digraph getSource() { return new Digraph(); }

            public void onGraphCopy(Digraph source, Digraph target) {
            }

            public void onCopyMapped(Digraph source, Digraph target, Map nodeMap, Map edgeMap) {
            }
        };
    }

    // ---- data providers

    public void addDataProvider(Object key, Provider provider) { providers.put(key, provider); }

    public void setDataProvider(Object key, Provider provider) { addDataProvider(key, provider); }

    public void addProvider(Object key, Provider provider) { addDataProvider(key, provider); }

    public void setAttribute(Object key, Provider provider) { addDataProvider(key, provider); }

    public Provider getDataProvider(Object key) { return providers.get(key); }

    public Provider getProvider(Object key) { return providers.get(key); }

    public Provider getAttribute(Object key) { return providers.get(key); }

    public void removeDataProvider(Object key) { providers.remove(key); }

    public void removeProvider(Object key) { providers.remove(key); }

    public void removeAttribute(Object key) { providers.remove(key); }

    public Object[] getProviderKeys() { return providers.keySet().toArray(); }

    // ---- Graph

    public Iterator<?> nodeObjects() { return new ArrayList<>(nodes).iterator(); }

    /**
     * The iterator walks a copy, so the graph may change while it runs.
     */
    public Iterator<?> edgeObjects() { return new ArrayList<>(edges).iterator(); }

    public Object getSource(Object edge) { return ((Edge) edge).source; }

    public Object getTarget(Object edge) { return ((Edge) edge).target; }

    // ---- listeners

    public void addListener(Listener listener) { listeners.add(listener); }

    public void removeListener(Listener listener) { listeners.remove(listener); }

    public boolean hasListeners() { return !listeners.isEmpty(); }

    public void fireGraphEvent(UndoEdit event) {
        // Dispatch runs over a copy, so a listener may add or remove listeners during the call.
        for (Listener l : new ArrayList<>(listeners)) l.onGraphEvent(event);
    }

    /** Opens a group of changes; listeners get a PRE_EVENT. */
    public void firePreEvent() { fire(UndoEdit.PRE_EVENT, null); }

    /** Closes a group of changes opened by firePreEvent. */
    public void firePostEvent() { fire(UndoEdit.POST_EVENT, null); }

    public void beginUpdate() { firePreEvent(); }

    public void endUpdate() { firePostEvent(); }

    public void beginChanges() { firePreEvent(); }

    public void endChanges() { firePostEvent(); }

    private void fire(byte type, Object data) {
        // Without listeners no UndoEdit is built.
        if (hasListeners()) fireGraphEvent(new UndoEdit(this, type, data));
    }

    // ---- linking

    void link(Node2 v) {
        // A node belongs to at most one graph. Hidden or removed nodes have graph == null and can
        // be linked again.
        if (v.graph != null) throw new IllegalStateException("node is in a graph");
        v.graph = this;
        // The new node's index is the old size, e.g. the third node gets index 2.
        v.index = nodes.size();
        nodes.add(v);
    }

    private void unlink(Node2 v) {
        checkOwner(v.graph);
        // This relies on v.index matching its position. Removing index 1 of 4 renumbers the last
        // two nodes to 1 and 2, in time linear in the nodes after it.
        nodes.remove(v.index);
        for (int k = v.index; k < nodes.size(); k++) nodes.get(k).index = k;
        // graph == null marks the node as out, which contains() and link() rely on.
        v.graph = null;
    }

    void link(Edge e, Edge e1, Edge e2, int d1, int d2) {
        // Both ends must already be in this graph.
        if (e.graph != null) throw new IllegalStateException("edge is in a graph");
        checkOwner(e.source.graph);
        checkOwner(e.target.graph);
        e.graph = this;
        e.index = edges.size();
        edges.add(e);
        linkEnds(e, e1, e2, d1, d2);
    }

    private void unlink(Edge e) {
        checkOwner(e.graph);
        // source and target are kept after unlinking, so reinsertEdge and unhideEdge reconnect the
        // same ends.
        unlinkEnds(e);
        edges.remove(e.index);
        for (int k = e.index; k < edges.size(); k++) edges.get(k).index = k;
        e.graph = null;
    }

    /** Puts the edge into the out-edges of its source and the in-edges of its target. */
    private static void linkEnds(Edge e, Edge e1, Edge e2, int d1, int d2) {
        Node2 v = e.source, w = e.target;
        // before is the edge that will follow e. With BEFORE it is e1, with AFTER it is
        // e1.nextOut, and a null e1 means append.
        Edge before = e1 == null ? null : d1 == BEFORE ? e1 : e1.nextOut;
        // after is the edge that will precede e. For out-edges a,b with e1=a and AFTER, before=b
        // and after=a, giving a,e,b; with e1=b and AFTER it appends after b.
        Edge after = before != null ? before.prevOut : e1 != null ? e1 : v.lastOut;
        e.prevOut = after;
        e.nextOut = before;
        // When e becomes first or last, the head or tail pointer takes it.
        if (after == null) v.firstOut = e; else after.nextOut = e;
        if (before == null) v.lastOut = e; else before.prevOut = e;
        v.outDegree++;
        // Same rule for w's in-edges with e2 and d2. A self-loop sits in both lists of one node.
        before = e2 == null ? null : d2 == BEFORE ? e2 : e2.nextIn;
        after = before != null ? before.prevIn : e2 != null ? e2 : w.lastIn;
        e.prevIn = after;
        e.nextIn = before;
        if (after == null) w.firstIn = e; else after.nextIn = e;
        if (before == null) w.lastIn = e; else before.prevIn = e;
        w.inDegree++;
    }

    private static void unlinkEnds(Edge e) {
        Node2 v = e.source, w = e.target;
        if (e.prevOut == null) v.firstOut = e.nextOut; else e.prevOut.nextOut = e.nextOut;
        if (e.nextOut == null) v.lastOut = e.prevOut; else e.nextOut.prevOut = e.prevOut;
        v.outDegree--;
        if (e.prevIn == null) w.firstIn = e.nextIn; else e.prevIn.nextIn = e.nextIn;
        if (e.nextIn == null) w.lastIn = e.prevIn; else e.nextIn.prevIn = e.prevIn;
        w.inDegree--;
        // Clearing the links leaves a hidden edge with no stale neighbours for linkEnds to trip
        // over.
        e.prevOut = e.nextOut = e.prevIn = e.nextIn = null;
    }

    private void checkOwner(Digraph g) {
        // This also fails for a null owner, i.e. a removed or hidden element.
        if (g != this) throw new IllegalArgumentException("element is not in this graph");
    }
}
