package app.graph2;

import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.ListCursor;
import app.base.Node2;
import app.base.NodeList2;
import app.util.ObjectQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * Improves the node ranking for a digraph. The ranking needs to fullfill
 * the requirement: <code>length(vi,vj) <= ranks[j] - ranks[i]</code> for 
 * every edge i->j - which is calculated here by builing the tight tree.
 * Afterwards the ranks are shifted to start at 0.
 */
class TightTreeBuilder {
    /**
     * cursor of each node in the tree list: treeNodes[nodeIndex] = nodeCursor,
     * null while the node has not been reached yet
     */
    private ListCursor[] treeNodes;
    /** the tree nodes that may still have neighbours outside the tree. */
    private NodeList2 tree;
    /** contains the sequence of tightTree-building-steps as alternate deltas (Integer) and nodes (Node2) */
    private List       steps;
    /** the number of tree nodes whose neighbours are all in the tree.*/
    private int tightCount;
    /** The ranks from theLayoutGraph we're changing in this calculation.*/
    private int    ranks[];
    /** The reference of min-lengths for each edge (count = edge count). */
    private int    minLengths[];
    /** discovery stamp of each node, so that a node is enqueued only once per slack-comparison*/
    private int    stamps[];
    /** the current discovery stamp*/
    private int    stamp;
    /** The nodes which are absorbed to the tree next. */
    private ObjectQueue queue;

    /** Set to true, if you want the tight tree to be checked (errors are printed to System.err)*/
    private static final boolean DEBUG = false;

    public TightTreeBuilder() {}

    /**
     * @param  graph        the graph to rank.
     * @param  ranks        the initial ranks of the nodes, corrected in place (output)
     * @param  minLengths   the reference of min-lengths for each edge (count = edge count).
     * @param  maxTime      the time in milliseconds after which no further tree steps are started.
     * @return the number of ranks used.
     */
    public int rankSpan(Digraph graph, int[] ranks, int[] minLengths, long maxTime) {
        // The time limit is checked only before each round, so one absorb-and-grow round can run
        // past it. Stopping early still gives consistent ranks, because the replay below applies
        // every delta recorded so far.
        long start = System.currentTimeMillis();
        ControlFlags control = ControlFlags.forGraph(graph);
        treeNodes   = new ListCursor[ graph.nodeCount() ];
        tree        = new NodeList2();   // ab hier daten initialisieren !!
        this.ranks  = ranks;
        this.minLengths = minLengths;
        this.stamps     = new int[graph.nodeCount()];
        this.stamp      = 0;
        this.queue      = new ObjectQueue(treeNodes.length);
        // Each node is recorded at most once, and each grow round adds one delta, so twice the
        // node count is the expected size.
        this.steps      = new ArrayList(graph.nodeCount() * 2);
        this.tightCount = 0;

        // the first node goes into the tree.
        Node2 source = graph.firstNode();
        queue.push( source );
        // A non-null entry in treeNodes marks a node as reached. The entry stays set after the
        // node leaves the tree list, so it never means "still in the list".
        treeNodes[source.index()] = tree.append(source);

        // ---------------------------------------------------------------------
        // alternately absorbs tight nodes and grows the tree
        // ---------------------------------------------------------------------
        while (!queue.isEmpty() &&
               ((System.currentTimeMillis()-start) < maxTime) ) {
            control.check();
            absorbTightEdges();
            // grow the tree only while some nodes are still outside of it
            if (((tree.size() + tightCount) >= graph.nodeCount())) continue;
            growTree();
        }
        if (DEBUG) verifyTight(graph);

        // => dequeues the alternate deltas and nodes
        // correct the rank at each node = apply delta
        int minRank = Integer.MAX_VALUE;
        int maxRank = Integer.MIN_VALUE;

        // replay the steps backwards, accumulating the deltas
        int delta   = 0;
        // Replaying backwards gives each recorded node the sum of the deltas added after it. For
        // example, steps [A, -2, B, 3] give B +3 and A +1, the shifts the list made while A was no
        // longer in it.
        for (int i = steps.size()-1; i >= 0; i--){
            Object element = steps.get(i);
            if (element instanceof Integer ) {
                delta += ((Integer)element).intValue();
            } else {
                // correct the rank of the node
                ranks[((Node2)element).index()] += delta;
            }
        }

        // find min and max rank.
        for (int i = this.ranks.length-1; i >= 0; i--) {
            minRank = Math.min(minRank, this.ranks[i]);
            maxRank = Math.max(maxRank, this.ranks[i]);
        }
        // correct the ranks to start at 0
        for (int i = ranks.length - 1; i >= 0; i--) {
            // Example: ranks {-2, 0, 3} become {0, 2, 5}.
            ranks[i] -= minRank;
        }

        // free the resources and tell 'em 'bout the range
        this.treeNodes  = null;
        this.tree       = null;
        this.steps      = null;
        this.minLengths = null;
        this.queue      = null;
        this.ranks      = null;
        // Example: minRank -2 and maxRank 3 give 6 ranks.
        return maxRank - minRank + 1;
    }

    /**
     * @param  graph        the graph to rank.
     * @param  ranks        the initial ranks of the nodes, corrected in place (output)
     * @param  minLengths   the reference of min-lengths for each edge (count = edge count).
     * @return the number of ranks used.
     */
    public int rankSpan(Digraph graph, int[] ranks, int[] minLengths) {
        return rankSpan(graph, ranks, minLengths, Long.MAX_VALUE);
    }

    // --------------------------------------------------------------
    // -- Private methods
    // --------------------------------------------------------------

    /**
     * Scans the edges of every node in the tree list for the minimal positive
     * slack to a node outside the tree, shifts the ranks of the listed tree nodes
     * by it and adds the nodes that became tight to the tree and the queue.
     * Listed nodes whose neighbours are all in the tree are removed from the list.
     */
    private void growTree() {
        // Bumping the stamp invalidates the marks of earlier rounds, so every candidate can be
        // enqueued again.
        stamp++;
        boolean inTree;    // true if all neighbours are in the tree
        // MAX_VALUE means no positive slack has been found yet.
        int delta = Integer.MAX_VALUE; // minimum calculated slack/delta
        boolean fromTree   = true;    // True, if we found the minimum on an incoming edge
        ListCursor nodeCursor = tree.firstCursor();
        while (nodeCursor != null) {
            inTree= true;
            Node2 nodeOnTree = (Node2)nodeCursor.value();
            // Compute the slack to any nodes outside the tree that are reachable
            // from a node in the tree by an incident edge. Note, here, we consider
            // every edge regardless of orientation (but respecting length).

            // -- incoming edges
            Edge edge = nodeOnTree.firstInEdge();
            while (edge != null) {
                Node2 other = edge.source();
                ListCursor otherCursor = treeNodes[other.index()];

                // If the two nodes are both in the tree, the slack skips
                // this edge.
                if (otherCursor == null) {
                    inTree = false; // only the case if this node is not in the tree
                    // Slack of edge other -> nodeOnTree; it becomes 0 if the tree ranks are
                    // lowered by it.
                    int nextSlack = ranks[nodeOnTree.index()] - ranks[other.index()] - minLengths[edge.index()];
                    // Edges with zero or negative slack are skipped; only a positive slack can be
                    // closed by shifting the tree.
                    if (nextSlack > 0) {
                        if (nextSlack < delta) {
                            // This is new minimum. Reset accumulated list of nodes
                            // for the delta-discovery-stamp.
                            delta = nextSlack;
                            queue.clear();
                            // A new stamp makes nodes from the discarded candidate list count as
                            // unmarked again.
                            stamp++;
                            queue.enqueue(other);
                            stamps[other.index()] = stamp;
                            fromTree = true;
                        }
                        // Ties are taken only from the same direction as the current minimum. A
                        // candidate on the other side moves away under the shift: lowering the
                        // tree by 2 turns an outgoing slack of 2 into 4.
                        if (delta == nextSlack && fromTree) {
                            // This node has the minimum slack as other. Add it to
                            // list, but only if not already on list
                            if (stamps[other.index()] < stamp ) {
                                queue.enqueue(other);
                                stamps[other.index()] = stamp;
                            }
                        }
                    }
                }
                edge = edge.nextInEdge();
            }

            // -- outgoing edges
            edge = nodeOnTree.firstOutEdge();
            while (edge != null) {
                Node2 other = edge.target();
                ListCursor otherCursor = treeNodes[other.index()];

                // If the two nodes are both in the tree, the slack skips
                // this edge.

                if (otherCursor == null) {
                    inTree = false;    // only the case if this node is not in the tree
                    // Slack of edge nodeOnTree -> other; it becomes 0 if the tree ranks are raised
                    // by it.
                    int nextslack = ranks[other.index()] - ranks[nodeOnTree.index()] - minLengths[edge.index()];
                    if (nextslack > 0) {
                        if (nextslack < delta) {
                            // This is new minimum. Reset accumulated list of nodes
                            // for the delta-discovery-stamp.
                            delta   = nextslack;
                            queue.clear();
                            stamp++;
                            queue.enqueue(other);
                            stamps[other.index()] = stamp;
                            fromTree = false;
                        }
                        if (delta == nextslack && fromTree==false) {
                            // This node has the minimum slack as other. Add it to
                            // list, but only if not already on list
                            if (stamps[other.index()] < stamp ) {
                                queue.enqueue(other);
                                stamps[other.index()] = stamp;
                            }
                        }
                    }
                }
                edge = edge.nextOutEdge();
            }


            // All neighbours are in the tree: record the node and
            // remove it from the list
            if (inTree) {
                // The node is recorded before this round's delta is added to steps, so the replay
                // still gives it this round's shift.
                steps.add(nodeOnTree);
                tightCount++;
                tree.removeCursor(treeNodes[nodeOnTree.index()]);
            }

            nodeCursor = nodeCursor.next();
        }
        // minimum on an incoming edge: lower the ranks of the tree nodes
        if (fromTree) delta = -delta;
        // remember the delta, so it can be applied to the recorded nodes later
        steps.add(new Integer(delta));

        // shift the ranks of the nodes still in the list
        nodeCursor = tree.firstCursor();
        while (nodeCursor!=null){
            // Shifting all listed nodes by the same amount keeps the edges between tree nodes
            // tight. Recorded nodes get the same shift later through the replay.
            ranks[((Node2)nodeCursor.value()).index()] += delta;
            nodeCursor = nodeCursor.next();
        }
        // add the newly tight nodes to the tree and keep them queued
        for (int q = queue.size() ; q > 0; q--){
            Node2 node = (Node2)queue.pop();
            treeNodes[node.index()] = tree.append(node);
            queue.enqueue(node);
        }
    }

    /**
     * Processes all queued nodes: every node outside the tree that is joined
     * to a queued node by a tight edge is added to the tree and the queue.
     * A queued node whose neighbours are all in the tree is recorded and
     * removed from the tree list.
     */
    private void absorbTightEdges() {
        while (!queue.isEmpty()) {
            // This stays true only if every neighbour outside the tree is joined by a tight edge.
            boolean safe =true;

            // Check forward and backward,
            // if we can find new tight incident nodes for nodeCursor 
            // and if all used (forward,backward) edges were tight. (= absorb the nodes)
            // apply a breadth-first search here.
            Node2 nodeOnTree = (Node2)queue.pop();
            int index = nodeOnTree.index();
            Edge edge;
            Object element;
            Node2 other;

            // =================== nodeOnTree.outgoing ================
            edge = nodeOnTree.firstOutEdge();
            while (edge != null) {
                other = edge.target();
                element  = treeNodes[other.index()];
                if (element == null) {
                    if (ranks[other.index()] - ranks[index] - minLengths[edge.index()] == 0) {
                        queue.enqueue(other);
                        // The node is appended at once, so later edges to it see it as reached and
                        // it is queued only once.
                        treeNodes[other.index()] = tree.append(other);
                    }else {
                        safe = false;
                    }
                }
                edge = edge.nextOutEdge();
            }
            // =================== nodeOnTree.incoming ================
            edge = nodeOnTree.firstInEdge();
            while (edge != null) {
                other = edge.source();
                element = treeNodes[other.index()];
                if (element == null) {
                    if (ranks[index] - ranks[other.index()] - minLengths[edge.index()] == 0) {
                        queue.enqueue(other);
                        treeNodes[other.index()] = tree.append(other);
                    }else {
                        safe = false;
                    }
                }
                edge = edge.nextInEdge();
            }
            // A node with a non-tight neighbour stays in the list, so growTree scans it for the
            // next shift.
            if (safe) {
                // All neighbours are in the tree now: record the node.
                steps.add(nodeOnTree);
                tightCount++;

                // remove it from the list; its cursor stays in treeNodes
                tree.removeCursor(treeNodes[index]);
            }
        }
    }

    // ---------------------------------------------------------------------
    // Some checks
    // ---------------------------------------------------------------------
    private void verifyTight(Digraph graph){
        // checking the integrity of the absorb process
        for (int i = 0; i < treeNodes.length; i++)
            treeNodes[i] = null;
        // This recounts the nodes reachable from the first node over tight edges only. It reuses
        // treeNodes and the tree list after clearing the cursors.
        int size = subtreeSize(graph.firstNode());
        if (graph.nodeCount() - size != 0 )
            System.err.println("TightTree Check failed! ");
    }

    /** 
     * @returns the size of the tight tree reachable from the node, treeNodes[] is used for internal Node-cursors, (as field: also in absorb).
    */
    private int subtreeSize(Node2 nodeOnTree){
        // A node is in the tight-Tree (at first)
        treeNodes[nodeOnTree.index()] = tree.append(nodeOnTree);
        // The recursion depth can reach the number of nodes in one tight chain.
        int size=1;
        // ================== outgoing ========================
        ListCursor another = null;
        boolean outgoing = true;
        Node2 other = null;
        // check all edges, wos mit dem nodeCursor verbunden ist
        EdgeCursor edges2Check = nodeOnTree.outEdges();
        while ( true){
            while (edges2Check.ok() ) {
                other= edges2Check.edge().opposite(nodeOnTree);
                another = treeNodes[other.index()];
                // The difference follows the edge direction, so subtracting the min-length gives
                // that edge's slack.
                int rankDiff = outgoing ? ranks[other.index()] - ranks[nodeOnTree.index()]
                                        : ranks[nodeOnTree.index()] - ranks[other.index()];
                // recurse only into a not-in-tree node joined by a tight edge
                if (another == null && 0 == rankDiff - minLengths[edges2Check.edge().index()]){
                    size += subtreeSize(other);
                }
                // advance to the next incident node of this one.
                edges2Check.next();
            }
            if (outgoing){
                // no more outgoing edges: repeat the tight-check on the incoming edges
                edges2Check =  nodeOnTree.inEdges();
                outgoing = false;
            } else {
                break;
            }
        }
        return size;
    }

}
