package app.graph.hier;

import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.Provider;
import app.base.ValueMap;
import app.graph.LabelLayouter;
import app.graph.LayoutGraph;
import app.layout.hier.IndexHolder;
import app.layout.hier.LayerConstraintFactory;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Puts the nodes of a graph on numbered rings (layers) around a centre and hands the numbering, kept
 * in its layer table, to a layer placer. Two layerings: {@link #LAYERING_BFS} puts the nodes marked
 * under {@link LayoutKeys#SELECTED_NODES} on ring 0 and every other node one ring further out than
 * its nearest marked node, counting edges either way; {@link #LAYERING_LONGEST_PATH} follows the
 * edge directions, each node one ring outside the furthest source of its in-edges, and keeps the
 * layer constraints made by {@link #createConstraintFactory}.
 */
public class PlacementHelper {
    /** The layering along the edge directions. */
    public static final byte LAYERING_LONGEST_PATH = 1;
    /** The layering by distance from the marked nodes; the default. */
    public static final byte LAYERING_BFS = 4;

    /** Receives the numbering once {@link #place} has made it. */
    public interface LayerSink {
        /** Builds the rings from the layer table: layerCount rings, numbered from 0. */
        void assignLayers(LayoutGraph graph, int layerCount);
    }

    /**
     * Kept across runs; each place run writes every node's ring anew.
     */
    private final NodeIntMap layerTable = new ValueMap.Nodes(null);
    private LayerSink layerPlacer;
    private byte layering = LAYERING_BFS;
    private double preferredSize;
    private Constraints constraints;

    /** The map from each node to its ring, filled by {@link #place}. */
    public NodeIntMap getLayerTable() {
        return layerTable;
    }

    public void setLayerPlacer(LayerSink layerPlacer) {
        this.layerPlacer = layerPlacer;
    }

    public void setLayering(byte layering) {
        this.layering = layering;
    }

    /** The preferred distance between rings, for the placers that read it. */
    public void setPreferredSize(double preferredSize) {
        this.preferredSize = preferredSize;
    }

    public double getPreferredSize() {
        return preferredSize;
    }

    /** Every graph can be put on rings. */
    public boolean canPlace(LayoutGraph graph) {
        // Only a null graph is refused.
        return graph != null;
    }

    /**
     * A factory for layer constraints between the groups of the nodes (as given under
     * {@link LabelLayouter#GROUP_KEY}): addLayerConstraint(a, b) keeps the nodes of group a at least
     * one ring (the holder's index) outside the innermost node of group b. The constraints hold for
     * the longest-path layering until the factory is cleared.
     */
    public LayerConstraintFactory createConstraintFactory(Digraph graph) {
        // Each call replaces the earlier factory, whose constraints then stop counting; the graph
        // is not read.
        constraints = new Constraints();
        return constraints;
    }

    /** Numbers the rings and hands them to the layer placer. */
    public void place(LayoutGraph graph) {
        // Any value but LAYERING_LONGEST_PATH gives the distance layering.
        int count = layering == LAYERING_LONGEST_PATH ? longestPath(graph) : bfs(graph);
        // Without a placer only the layer table is filled.
        if (layerPlacer != null) {
            layerPlacer.assignLayers(graph, count);
        }
    }

    private int bfs(LayoutGraph graph) {
        Provider marked = graph.getDataProvider(LayoutKeys.SELECTED_NODES);
        // Indexed by node index, so the indices must run from 0 to nodeCount - 1.
        boolean[] seen = new boolean[graph.nodeCount()];
        Deque<Node2> queue = new ArrayDeque<>();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node2 v = nc.node();
            // Without the marking provider, the nodes without in-edges start on ring 0.
            if (marked != null ? marked.getBool(v) : v.inDegree() == 0) {
                seen[v.index()] = true;
                layerTable.setInt(v, 0);
                queue.add(v);
            }
        }
        int max = 0;
        // The cursor is kept across rounds: a node once seen stays seen, so passed nodes need no
        // second look.
        for (NodeCursor nc = graph.nodes(); ; ) {
            while (!queue.isEmpty()) {
                Node2 v = queue.poll();
                int l = layerTable.getInt(v);
                max = Math.max(max, l);
                for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
                    Node2 w = ec.edge().opposite(v);
                    if (!seen[w.index()]) {
                        seen[w.index()] = true;
                        layerTable.setInt(w, l + 1);
                        queue.add(w);
                    }
                }
            }
            // a part without a marked node starts on ring 0 at its first node
            while (nc.ok() && seen[nc.node().index()]) nc.next();
            if (!nc.ok()) break;
            seen[nc.node().index()] = true;
            layerTable.setInt(nc.node(), 0);
            queue.add(nc.node());
        }
        // The ring count is the largest ring plus one; an empty graph has none.
        return graph.isEmpty() ? 0 : max + 1;
    }

    private int longestPath(LayoutGraph graph) {
        int[] lower = new int[graph.nodeCount()];
        // A first pass without bounds gives the rings the constraints measure from.
        int max = longestPath(graph, lower);
        // Without a provider under GROUP_KEY the constraints are ignored.
        if (constraints != null && !constraints.records.isEmpty()) {
            Provider groups = graph.getDataProvider(LabelLayouter.GROUP_KEY);
            if (groups != null) {
                for (Record r : constraints.records) {
                    int inner = Integer.MAX_VALUE;
                    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                        // The innermost ring is read from the first pass, so one constraint's move
                        // does not feed another.
                        if (java.util.Objects.equals(groups.get(nc.node()), r.target)) inner = Math.min(inner, layerTable.getInt(nc.node()));
                    }
                    // A target group without nodes sets no bound.
                    if (inner == Integer.MAX_VALUE) continue;
                    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                        if (java.util.Objects.equals(groups.get(nc.node()), r.key)) {
                            int i = nc.node().index();
                            // Of several constraints on a node the largest bound holds; a target
                            // innermost at ring 2 with index 1 puts the group on ring 3 or further
                            // out.
                            lower[i] = Math.max(lower[i], inner + r.index);
                        }
                    }
                }
                // The bounds raise the start rings, and the pass pushes the nodes after them
                // further out too.
                max = longestPath(graph, lower);
            }
        }
        return graph.isEmpty() ? 0 : max + 1;
    }

    /** Each node goes one ring outside the sources of its in-edges, and not inside its lower bound. */
    private int longestPath(LayoutGraph graph, int[] lower) {
        int n = graph.nodeCount();
        int[] in = new int[n];
        Deque<Node2> ready = new ArrayDeque<>();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node2 v = nc.node();
            // Each node starts at its lower bound; the pass only raises rings.
            layerTable.setInt(v, lower[v.index()]);
            // Self-loops are not counted, or their node would never be ready.
            for (EdgeCursor ec = v.inEdges(); ec.ok(); ec.next()) if (ec.edge().source() != v) in[v.index()]++;
            if (in[v.index()] == 0) ready.add(v);
        }
        int max = 0, done = 0;
        while (done < n) {
            // Nothing ready while nodes remain means a cycle; the released node's remaining
            // in-edges are skipped below.
            if (ready.isEmpty()) {
                // a cycle: it is entered at its first node not yet done
                for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                    if (in[nc.node().index()] > 0) {
                        in[nc.node().index()] = 0;
                        ready.add(nc.node());
                        break;
                    }
                }
            }
            Node2 v = ready.poll();
            done++;
            int l = layerTable.getInt(v);
            max = Math.max(max, l);
            for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
                Node2 w = ec.edge().target();
                // Edges into a done or released node are skipped, so a cycle does not push it
                // again.
                if (w == v || in[w.index()] <= 0) continue;
                layerTable.setInt(w, Math.max(layerTable.getInt(w), l + 1));
                if (--in[w.index()] == 0) ready.add(w);
            }
        }
        // The largest ring, not the count.
        return max;
    }

    /** One layer constraint: the nodes of group key stay index rings outside those of group target. */
    private static final class Record implements IndexHolder {
        final Object key, target;
        int index;

        Record(Object key, Object target, int index) {
            this.key = key;
            this.target = target;
            this.index = index;
        }

        public int getIndex() { return index; }

        public void setIndex(int index) { this.index = index; }
    }

    private final class Constraints implements LayerConstraintFactory {
        final List<Record> records = new ArrayList<>();

        /**
         * A copy of the list, but the records are shared, so a later setIndex shows after a
         * restore.
         */
        public Object getMemento() { return new ArrayList<>(records); }

        @SuppressWarnings("unchecked")
        public void restoreMemento(Object memento) {
            records.clear();
            // The memento must come from getMemento.
            records.addAll((List<Record>) memento);
        }

        public void clear() {
            records.clear();
            // Clearing the current factory leaves later runs without constraints until a new
            // factory is made.
            if (constraints == this) constraints = null;
        }

        /**
         * One ring by default.
         */
        public IndexHolder addLayerConstraint(Object key, Object target) { return addLayerConstraintAt(key, target, 1); }

        public IndexHolder addLayerConstraintAt(Object key, Object target, int value) {
            Record r = new Record(key, target, value);
            records.add(r);
            return r;
        }

        public IndexHolder addLayerConstraintRange(Object key, Object target, int low, int high) {
            // Only low counts; high is not read.
            return addLayerConstraintAt(key, target, low);
        }

        public IndexHolder removeLayerConstraint(Object key, Object target) {
            // With no match nothing is removed and null is returned.
            Record r = (Record) findLayerConstraint(key, target);
            records.remove(r);
            return r;
        }

        /**
         * The value and range are not read; the first record of the pair is removed.
         */
        public IndexHolder removeLayerConstraintAt(Object key, Object target, int value) { return removeLayerConstraint(key, target); }

        public IndexHolder removeLayerConstraintRange(Object key, Object target, int low, int high) { return removeLayerConstraint(key, target); }

        public IndexHolder findLayerConstraint(Object key, Object target) {
            for (Record r : records) if (java.util.Objects.equals(r.key, key) && java.util.Objects.equals(r.target, target)) return r;
            return null;
        }

        public IndexHolder dropLayerConstraints(Object key) {
            // Returns the first record of the key and removes all of them.
            IndexHolder first = getLayerConstraint(key);
            records.removeIf(r -> java.util.Objects.equals(r.key, key));
            return first;
        }

        public IndexHolder getLayerConstraint(Object key) {
            for (Record r : records) if (java.util.Objects.equals(r.key, key)) return r;
            return null;
        }
    }
}
