/*
 * Turns pinned group nodes of a grouped layout graph into ordering constraints among their
 * contents. apply visits each group node whose hint is pinned and hands it to placeGroup.
 * placeGroup collects the group's descendants and sorts the leaf nodes into levels of overlapping
 * horizontal extents. It then chains the leaves in level order and links nodes left to right
 * inside each level. The results go into the EdgeBuilder held in edges, which writes them into
 * per-key constraint lists and a scratch digraph stored as providers on the graph. release must
 * run before a second apply, and it undoes only what that builder added.
 */
package app.layout.hier;

import app.graph.LabelLayouter;
import app.graph.LayoutGraph;
import app.graph.NodeBounds2;
import app.layout.grouping.ConflictIndex;
import app.layout.hier.CoreLayouter;
import app.base.BendList;
import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeList;
import app.base.IntValueMap;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.NodeList2;
import app.base.Node2;
import app.base.Provider;
import app.util.DoubleCompare;
import app.util.EdgeMaps;
import app.util.GraphUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Helper class for Layer constraint management.
 *
 */
class ConstraintPlacer {

    // Node types as reported by the layer assignment hints
    private static final byte STATUS_FREE = 1;
    private static final byte STATUS_PINNED = 2;

    /**
     * Returned by classifyNode when no Hint is found; any other result is the raw Hint type, so
     * callers may see values besides these three.
     */
    private static final byte STATUS_NONE = -1;

    /**
     * Non-null only between apply and release; apply throws while one exists.
     */
    private EdgeBuilder edges;

    // Width clamping settings taken from the processor
    private double scale = 1.0;
    /**
     * These clamp a node's width into the corrected width used by minPosition and maxPosition. The
     * defaults (scale 1, offset 0, bounds 0 to Double.MAX_VALUE) leave the width unchanged.
     */
    private double minBound;
    private double maxBound = Double.MAX_VALUE;
    private double offset;

    /**
     * Creates a new instance that takes its width settings from the given
     * processor if it provides them.
     * @param processor the layer processor
     */
    ConstraintPlacer(LayerProcessor processor) {
        // Any other processor keeps the defaults, so positions fall back to the plain node bounds.
        if (processor instanceof CoreLayouter) {
            CoreLayouter coreMemento = (CoreLayouter) processor;
            this.minBound = coreMemento.getMinWidth();
            this.maxBound = coreMemento.getMaxWidth();
            this.offset = coreMemento.getOffset();
            this.scale = coreMemento.getScale();
        }
    }

    /**
     * Adds sequence constraints for the group nodes of the provided layout graph.
     * After calling this method, the constraints may be cancelled by calling
     * <code>release()</code>.
     * @param graph the layout graph.
     * @param layerAssignments the node hints.
     * @see #release()
     */
    public void apply(final LayoutGraph graph, final Constants.HintMap layerAssignments) {
        // A missing hint map or an ungrouped graph leaves edges null, so a later release does
        // nothing.
        if (layerAssignments == null || !ConflictIndex.isGrouped(graph))
            return;

        // Throwing keeps the earlier builder, whose undo records release still needs.
        if (edges != null)
            throw new RuntimeException(
                    "Found existing constraint factory. Call unprepare to dispose it");
        edges = new EdgeBuilder(graph);
        final ConflictIndex index = new ConflictIndex(graph);
        for (NodeCursor nc = graph.nodes(); nc.isValid(); nc.next()) {
            Node2 n = nc.node();
            if (!index.isGroupNode(n))
                continue;

            byte nMode = this.classifyNode(n, layerAssignments, index);
            // Pinned groups nested inside another pinned group are reached here too, since
            // collectChain drops their subtrees.
            if (nMode == STATUS_PINNED)
                this.placeGroup(n, graph, index, layerAssignments);
        }
        // The builder never holds this index, so it can be disposed once all groups are placed.
        index.dispose();
    }

    /**
     * Removes all sequence constraints that were introduced by the constraint
     * factory.
     * @see #apply(LayoutGraph, Constants.HintMap)
     */
    public void release() {
        // Without a prior apply, or when called twice, this does nothing.
        if (edges != null) {
            edges.dispose();
            edges = null;
        }
    }

    /**
     * Gives the node's Hint type, or STATUS_NONE for a null map, a value that is not a Hint, or a
     * pinned hint on a non-group node. A leaf hinted pinned is therefore treated like an unhinted
     * one.
     */
    private byte classifyNode(final Node2 n,
            final Provider layerAssignment, final ConflictIndex idx) {
        if (layerAssignment == null)
            return STATUS_NONE;

        Object obj = layerAssignment.get(n);
        if (!(obj instanceof Constants.Hint))
            return STATUS_NONE;

        final byte nodeType = ((Constants.Hint) layerAssignment.get(n)).getType();
        if (nodeType == STATUS_PINNED && !idx.isGroupNode(n))
            return STATUS_NONE;

        return nodeType;
    }

    /**
     * Reorders the caller's array: group nodes first at level -1, then leaves by the left edge of
     * their corrected width. A sweep follows, where a leaf starting right of the furthest right
     * edge so far opens a new level and any other leaf joins the current one. Leaf intervals
     * [0,10], [5,15] and [20,30] get levels 0, 0 and 1, and the result is 2. At least one leaf
     * must be present, which collectChain ensures.
     */
    private int assignLevels(final Node2[] groupNodes, final LayoutGraph graph,
            final NodeIntMap levels, final ConflictIndex idx) {
        // group nodes first, the other nodes by their left border
        DoubleCompare.sort(groupNodes, new Comparator() {

            public int compare(Object o1, Object o2) {
                boolean hasLhs = idx.isGroupNode((Node2) o1);
                boolean hasRhs = idx.isGroupNode((Node2) o2);
                if (hasLhs && !hasRhs)
                    return -1;
                if (hasRhs && !hasLhs)
                    return 1;
                if (hasRhs && hasLhs)
                    return 0;

                return DoubleCompare.compare(
                        ConstraintPlacer.this.minPosition(graph, (Node2) o1),
                        ConstraintPlacer.this.minPosition(graph, (Node2) o2));
            }
        });

        // Group nodes get no level; overlapping nodes share a level
        int cntFixed = countFixed(groupNodes, idx);
        int lvl = 0;
        for (int i = 0; i < cntFixed; ++i)
            levels.setInt(groupNodes[i], -1);

        // The leftmost leaf seeds level 0 and the running right edge.
        double oldMax = maxPosition(graph, groupNodes[cntFixed]);
        levels.setInt(groupNodes[cntFixed], lvl);
        for (int i = cntFixed + 1; i < groupNodes.length; ++i) {
            Node2 n = groupNodes[i];
            double nMin = minPosition(graph, n);
            double nMax = maxPosition(graph, n);

            // The test is strict, so a leaf that just touches the previous right edge stays on the
            // same level.
            if (nMin > oldMax) {
                lvl++;
                oldMax = nMax;
            } else if (nMax > oldMax)
                oldMax = nMax;

            levels.setInt(n, lvl);
        }
        return lvl + 1;
    }

    /**
     * Left edge of an interval of the corrected width centred on the node. With x 10, width 20,
     * offset 5, scale 1 and no clamping, the corrected width is 30, so this returns 5 and
     * maxPosition returns 35.
     */
    private double minPosition(LayoutGraph graph, Node2 n) {
        NodeBounds2 b = graph.getBounds(n);
        double corrW = Math.max(minBound, Math.min(maxBound, 2 * offset + scale
                * b.getWidth()));
        return b.getX() + 0.5 * (b.getWidth() - corrW);
    }

    private double maxPosition(LayoutGraph graph, Node2 n) {
        NodeBounds2 b = graph.getBounds(n);
        double corrW = Math.max(minBound, Math.min(maxBound, 2 * offset + scale
                * b.getWidth()));
        return b.getX() + 0.5 * (b.getWidth() + corrW);
    }

    /**
     * Uses the node's id from the NODE_ID_KEY provider when it has one, otherwise the node itself,
     * so a node always yields the same key.
     */
    private Object keyOf(Node2 n, Provider nodeRIds) {
        return (nodeRIds == null || nodeRIds.get(n) == null) ? n : nodeRIds
                .get(n);
    }

    /**
     * Gathers the descendants of n through a work list. Non-pinned group nodes are kept and
     * expanded, and pinned group nodes are dropped together with their subtree. Leaves are kept
     * only when their type is none or free. cntSucc counts the kept group nodes, so a list of that
     * size holds no leaf and null is returned.
     */
    private Node2[] collectChain(final Node2 n, final ConflictIndex idx,
            Constants.HintMap layerAssignment) {
        NodeList2 pred = new NodeList2();
        NodeList2 workList = new NodeList2(idx.getChildren(n));
        int cntSucc = 0;
        while (!workList.isEmpty()) {
            Node2 curr = workList.popNode();
            byte mode = this.classifyNode(curr, layerAssignment, idx);

            if (idx.isGroupNode(curr)) {
                if (mode != STATUS_PINNED) {
                    workList.addAll(idx.getChildren(curr));
                    pred.add(curr);
                    ++cntSucc;
                }
            } else if (mode == STATUS_NONE || mode == STATUS_FREE)
                pred.add(curr);
        }
        if (pred.size() == cntSucc)
            return null;

        return pred.toNodeArray();
    }

    /**
     * Compares two ints from grouping, which is the level map here. Adding 1 on both sides keeps
     * the outcome, so for non-null nodes this is plain equality.
     */
    private boolean sameGroup(Node2 lhs, Node2 rhs, Provider grouping) {
        return lhs != null && rhs != null && (grouping.getInt(lhs)+1) == (grouping.getInt(rhs)+1);
    }

    /**
     * Length of the leading run of group nodes. It is only meaningful after a sort that puts group
     * nodes first, as both callers do.
     */
    private static int countFixed(Node2[] nodes, ConflictIndex index) {
        for (int cntFixed = 0; cntFixed < nodes.length; ++cntFixed) {
            if (!index.isGroupNode(nodes[cntFixed]))
                return cntFixed;
        }
        return nodes.length;
    }

    /**
     * Builds all constraints for one pinned group n. It assigns levels, chains the leaves in level
     * order and measures each nested group's level range and left x. A left-to-right sweep then
     * links neighbours on each level, and the constrained leaves are finally marked sequenced.
     */
    private void placeGroup(Node2 n, final LayoutGraph graph,
            final ConflictIndex idx, Constants.HintMap layerAssignment) {
        Node2[] groupNodes = this.collectChain(n, idx, layerAssignment);
        if (groupNodes == null || groupNodes.length == 0)
            return;

        NodeIntMap levels = EdgeMaps.createNodeMap();
        final int cntLevels = this.assignLevels(groupNodes, graph, levels,
                idx);
        final Provider nodeIds = graph.getProvider(LabelLayouter.NODE_ID_KEY);

        // Chain the nodes in level order
        DoubleCompare.sort(groupNodes, new Comparator() {

            public int compare(Object o1, Object o2) {
                return DoubleCompare.compare(levels.getInt(o1),
                        levels.getInt(o2));
            }
        });
        // Group nodes carry level -1 and leaves 0 or more, so the groups stay in front and this
        // matches the prefix from assignLevels.
        int cntFixed = countFixed(groupNodes, idx);
        // Each leaf is tied to the leaf before it: addAfter when it opens a new level, addBefore
        // when both share one. With levels 0, 0, 1 the second leaf gets addBefore and the third
        // gets addAfter.
        for (int i = cntFixed + 1; i < groupNodes.length; ++i) {
            Node2 node = groupNodes[i];
            Object rid = this.keyOf(node, nodeIds);

            if (!this.sameGroup(groupNodes[i - 1], groupNodes[i], levels)) {
                edges.addAfter(this.keyOf(groupNodes[i - 1], nodeIds), rid);
            } else
                edges.addBefore(this.keyOf(groupNodes[i - 1], nodeIds), rid);
        }

        // Record the level range and minimum x of the descendants of each group node
        NodeIntMap reserved = EdgeMaps.createNodeMap();
        // A group with no collected leaf below it keeps an empty range and the largest weight, so
        // it sorts last and claims no level.
        for (int i = 0; i < cntFixed; ++i)
            reserved.set(groupNodes[i], new Extent(groupNodes[i],
                    this.keyOf(groupNodes[i], nodeIds)));

        for (int i = cntFixed; i < groupNodes.length; ++i) {
            int lvl = levels.getInt(groupNodes[i]);
            double w = graph.getX(groupNodes[i]);

            Node2 curr = idx.getParent(groupNodes[i]);
            // Stops below n. Every group on this path is non-pinned and was collected, so reserved
            // always holds its Extent.
            while (curr != n) {
                Extent range = (Extent) reserved.get(curr);
                range.addOrder(lvl);
                range.addWeight(w);
                curr = idx.getParent(curr);
            }
        }
        NodeIntMap depths = EdgeMaps.createNodeMap();
        // Depth below n breaks weight ties in the next sort, so the shallower node goes first.
        propagateDepth(n, idx, depths);

        // Per level, the last node the sweep below placed there.
        Node2[] sequence = new Node2[cntLevels];
        DoubleCompare.sort(groupNodes, new Comparator() {

            public int compare(Object o1, Object o2) {
                Node2 lhs = (Node2) o1;
                Node2 rhs = (Node2) o2;

                // Groups are weighed by the smallest left x of their leaves, leaves by their
                // centre x.
                double wL = idx.isGroupNode(lhs) ? ((Extent) reserved.get(lhs))
                        .getWeight() : graph.getCenterX(lhs);
                double wR = idx.isGroupNode(rhs) ? ((Extent) reserved.get(rhs))
                        .getWeight() : graph.getCenterX(rhs);
                int cmp = DoubleCompare.compare(wL, wR);
                if (cmp != 0)
                    return cmp;
                return DoubleCompare.compare(depths.getInt(lhs), depths.getInt(rhs));
            }
        });
        for (int i = 0; i < groupNodes.length; ++i) {
            // A group claims every level in its range. Each earlier occupant that neither contains
            // it nor lies inside it is constrained to precede the group.
            if (idx.isGroupNode(groupNodes[i])) {
                Extent extent = (Extent) reserved.get(groupNodes[i]);
                for (int j = extent.getMinOrder(); j <= extent
                        .getMaxOrder(); ++j) {
                    if (sequence[j] != null && !isLinked(
                            sequence[j], groupNodes[i], idx)) {
                        Object fromId = this.keyOf(sequence[j], nodeIds);
                        edges.addConstraint(fromId, extent.getPayload());
                    }
                    sequence[j] = extent.getNode();
                }
                continue;
            }
            // Free leaves were chained above, but they get no left-to-right constraint and occupy
            // no level slot.
            if (classifyNode(groupNodes[i], layerAssignment, idx) == STATUS_FREE)
                continue;

            int lvl = levels.getInt(groupNodes[i]);
            // The earlier occupant of this leaf's level precedes it unless one contains the other.
            if (sequence[lvl] != null && !isLinked(sequence[lvl],
                    groupNodes[i], idx)) {
                Object pred = this.keyOf(groupNodes[i], nodeIds);
                Object selected = this.keyOf(sequence[lvl], nodeIds);

                edges.addConstraint(selected, pred);
            }
            sequence[lvl] = groupNodes[i];
        }

        // Marking runs only after all constraints exist; group nodes and free leaves keep their
        // hints.
        for (int i = 0; i < groupNodes.length; ++i) {
            if (idx.isGroupNode(groupNodes[i])
                    || classifyNode(groupNodes[i], layerAssignment,
                            idx) == STATUS_FREE)
                continue;

            layerAssignment.set(groupNodes[i],
                    Constants.Hint.SEQUENCED);
        }
    }

    /**
     * True when either node is a group on the other's parent chain, so containment never yields an
     * ordering constraint.
     */
    private static boolean isLinked(Node2 sequenceNode, Node2 node,
            ConflictIndex idx) {
        return isAncestor(sequenceNode, node, idx)
                || isAncestor(node, sequenceNode, idx);
    }

    /**
     * Checks whether node is a group among the strict ancestors of sequenceNode; a leaf is never
     * an ancestor.
     */
    private static boolean isAncestor(Node2 sequenceNode, Node2 node,
            ConflictIndex idx) {
        if (!idx.isGroupNode(node))
            return false;

        for (sequenceNode = idx.getParent(sequenceNode); sequenceNode != null; sequenceNode = idx
                .getParent(sequenceNode)) {
            if (sequenceNode == node)
                return true;
        }
        return false;
    }

    /**
     * Root gets 0 and each child its parent's depth plus one. A child is queued only after its
     * parent got a depth, and unlike collectChain this descends into pinned groups as well.
     */
    private static void propagateDepth(Node2 root, ConflictIndex index, NodeIntMap depth) {
        depth.setInt(root, 0);
        NodeList2 workList = new NodeList2(index.getChildren(root));
        while (!workList.isEmpty()) {
            Node2 curr = workList.popNode();
            depth.setInt(curr, depth.getInt(index
                    .getParent(curr)) + 1);
            if(index.isGroupNode(curr))
                workList.addAll(index.getChildren(curr));
        }
    }

    /**
     * Writes into two stores shared through graph providers: per-key lists of SequenceConstraint
     * objects and edges of a scratch digraph. Each store is reused when present and created
     * otherwise. The own flags record which, so dispose either drops a whole store or undoes only
     * this builder's additions.
     */
    private static class EdgeBuilder {
        /**
         * Scratch edges made by addConstraint, removed on dispose when the digraph is shared.
         */
        private EdgeList constraints;
        /**
         * Scratch nodes created by nodeFor, removed on dispose when the digraph is shared.
         */
        private NodeList2 nodes;

        /**
         * Set by createGraph when this builder created the scratch digraph provider.
         */
        private boolean ownsMap;
        private IntValueMap edgeMap;

        /**
         * Every constraint put into edgeMap, kept so dispose can remove each one from a shared
         * map.
         */
        private ArrayList pending;
        /**
         * Set by createEdgeMap when this builder created the edge map provider.
         */
        private boolean ownsGraph;

        private Digraph graph, scratch;
        private HashMap nodeIndex;

        EdgeBuilder(Digraph graph) {
            this.graph = graph;
            this.scratch = this.createGraph();
            this.nodeIndex = (HashMap) this.scratch
                    .getProvider(SequenceKeys.id2NodeKey)
                    .get(this.scratch);

            this.constraints = new EdgeList();
            this.nodes = new NodeList2();
            this.edgeMap = this.createEdgeMap();

            this.pending = new ArrayList();
        }

        /**
         * Files under key ref1 a constraint naming ref0, built with 1 for both numeric arguments;
         * addBefore passes 0 for both.
         */
        public void addAfter(Object ref0, Object ref1) {
            SequenceConstraint c = new SequenceConstraint(
                    (byte) 1, ref0, 1);
            this.recordEdge(ref1, c);
        }

        public void addBefore(Object ref0, Object ref1) {
            SequenceConstraint c = new SequenceConstraint(
                    (byte) 0, ref0, 0);
            this.recordEdge(ref1, c);
        }

        /**
         * Reuses the map stored under the memento key if one exists.
         */
        private IntValueMap createEdgeMap() {
            if (graph.getProvider(LayerConstraintFactory.MEMENTO_KEY) != null)
                return (IntValueMap) graph
                        .getProvider(LayerConstraintFactory.MEMENTO_KEY)
                        .get(graph);

            IntValueMap edgeMap = EdgeMaps.createMap();
            graph.addProvider(LayerConstraintFactory.MEMENTO_KEY,
                    GraphUtils.wrap((Object) edgeMap));
            ownsGraph = true;
            return edgeMap;
        }

        /**
         * Appends c to ref1's list, creating the list on first use, and logs the pair for dispose.
         */
        private void recordEdge(Object ref1, SequenceConstraint c) {
            BendList list = (BendList) edgeMap.get(ref1);
            if(list == null) {
                list = new BendList();
                edgeMap.set(ref1, list);
            }
            list.add(c);
            pending.add(new PendingEdge(ref1, c));
        }

        /**
         * Sets the key to null once its list is empty, so keys left without entries do not keep
         * empty lists.
         */
        private void unrecordEdge(PendingEdge edge) {
            BendList edges = (BendList) edgeMap.get(edge.getKey());
            if (edges != null) {
                edges.remove(edge.getEdge());
                if (edges.isEmpty())
                    edgeMap.set(edge.getKey(), null);
            }
        }

        /**
         * One scratch node per key: repeated keys reuse the node, and only nodes created here are
         * listed for removal.
         */
        private Node2 nodeFor(Object obj) {
            Node2 node = (Node2) nodeIndex.get(obj);
            if (node == null) {
                node = scratch.createNode();
                nodes.add(node);
                nodeIndex.put(obj, node);
            }

            return node;
        }

        /**
         * A new digraph carries a key-to-node HashMap, which the constructor reads as nodeIndex,
         * and a node map under headTailKey.
         */
        private Digraph createGraph() {
            if (graph.getProvider(SequenceConstraints.MEMENTO_KEY) != null)
                return (Digraph) graph
                        .getProvider(SequenceConstraints.MEMENTO_KEY).get(graph);

            Digraph siblings = new Digraph();
            siblings.addProvider(SequenceKeys.id2NodeKey, GraphUtils
                    .wrap(new HashMap()));
            siblings.addProvider(SequenceKeys.headTailKey, EdgeMaps.createNodeMap());

            graph.addProvider(SequenceConstraints.MEMENTO_KEY,
                    GraphUtils.wrap(siblings));
            ownsMap = true;
            return siblings;
        }

        /**
         * Adds a scratch edge from ref1's node to ref2's node; null keys or a call after dispose
         * throw.
         */
        public void addConstraint(Object ref1, Object ref2) {
            if (ref1 == null)
                throw new IllegalArgumentException("reference == null");

            if (ref2 == null)
                throw new IllegalArgumentException("after == null");

            if (scratch == null)
                throw new IllegalStateException(
                        "Method called after disposal!");

            Edge e = scratch.createEdge(nodeFor(ref1), nodeFor(ref2));
            constraints.add(e);
        }

        /**
         * For a shared digraph, edges are removed before nodes. Each created node's key mapping is
         * dropped as well, so a later nodeFor on that key makes a fresh node.
         */
        public void dispose() {
            if (ownsGraph) {
                graph.removeProvider(LayerConstraintFactory.MEMENTO_KEY);
            } else {
                for (Iterator it = pending.iterator(); it.hasNext();)
                    this.unrecordEdge((PendingEdge) it.next());
            }
            edgeMap = null;

            if (ownsMap) {
                // the scratch graph goes away together with its provider
                graph.removeProvider(SequenceConstraints.MEMENTO_KEY);
                scratch = null;
                return;
            }

            EdgeCursor ec = constraints.edges();
            while (ec.isValid()) {
                scratch.removeEdge(ec.edge());
                ec.next();
            }

            NodeCursor nc = nodes.nodes();
            while (nc.isValid()) {
                nodeIndex.values().remove(nc.node());
                scratch.removeNode(nc.node());
                nc.next();
            }
            scratch = null;
        }
    }

    /**
     * For one group node, the range of leaf levels below it and their smallest x; payload is the
     * group's constraint key. An empty Extent has minOrder Integer.MAX_VALUE, maxOrder
     * Integer.MIN_VALUE and weight Double.MAX_VALUE.
     */
    private static class Extent {
        private final Node2 node;
        private final Object payload;

        private int minOrder = Integer.MAX_VALUE;
        private int maxOrder = Integer.MIN_VALUE;
        private double minWeight = Double.MAX_VALUE;

        Extent(Node2 node, Object payload) {
            this.node = node;
            this.payload = payload;
        }

        void addOrder(int order) {
            minOrder = Math.min(minOrder, order);
            maxOrder = Math.max(maxOrder, order);
        }

        void addWeight(double weight) {
            minWeight = Math.min(minWeight, weight);
        }

        public double getWeight() {
            return minWeight;
        }

        public Object getPayload() {
            return payload;
        }

        public Node2 getNode() {
            return node;
        }

        public int getMinOrder() {
            return minOrder;
        }

        public int getMaxOrder() {
            return maxOrder;
        }

    }

    /**
     * Key and constraint pair from recordEdge, so dispose removes that same object from that key's
     * list.
     */
    private static class PendingEdge {
        private Object key;
        private SequenceConstraint edge;

        PendingEdge(Object key, SequenceConstraint edge) {
            this.key = key;
            this.edge = edge;
        }

        public Object getKey() {
            return key;
        }

        public SequenceConstraint getEdge() {
            return edge;
        }
    }
}
