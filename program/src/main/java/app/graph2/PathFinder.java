/*
 * Collects path and chain routines over a Digraph: a search-based s-to-t path, the longest pair of
 * branches through one node, longest-path relaxation in topological order, reachability marking,
 * and maximal chains of nodes with two edges. Most methods copy ControlFlags.stop into a local at
 * entry and break out of their loops when it is non-zero, which can leave partial results. Several
 * methods allocate node maps from the graph and dispose of them before a normal return.
 * shortestPathTree adds two nodes and their edges to the graph for the length of the call and
 * removes them before returning normally.
 */
package app.graph2;

import app.base.BendList;
import app.base.Cursor2;
import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.EdgeList;
import app.base.ListCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.NodeList2;
import app.base.Provider;
import app.util.EdgeFilter;
import app.util.EdgeMaps;
import app.util.UnitProvider;

/**
 * Static utilities for finding paths and chains in a directed graph.
 */
public class PathFinder {

    /* -------------------------------------------------------------------- */
    /*  1.  FIND A DIRECTED s -> t PATH                                      */
    /* -------------------------------------------------------------------- */

    public static EdgeList findPath(Digraph g, final Node2 s, final Node2 t, boolean strict) {
        int ctxStop = ControlFlags.stop;

        EdgeList out = new EdgeList();
        // The map holds Edge objects even though it is a NodeIntMap, and the code treats a null
        // entry as a node the search did not reach.
        final NodeIntMap parentEdge = g.createNodeMap();

        // parentEdge stores, for each node the search reaches, the edge it was reached by.
        Search search = new Search() {
            protected void visitTreeEdge(Edge e, Node2 u) { parentEdge.set(u, e); }
        };
        // With strict false the search may cross edges against their direction, which is why the
        // walk back uses opposite rather than source.
        search.setDirected(strict);
        search.setFullSearch(false);
        search.searchFrom(g, s);

        // If t was never reached, or t is the root s, t has no parent edge and the method returns
        // an empty list.
        Edge e = (Edge) parentEdge.get(t);
        if (e != null) {
            out.push(e);
            Node2 v = e.opposite(t);  // the node we came from
            // Walk backwards until we reach s (or run out of parents)
            while (parentEdge.get(v) != null) {
                Edge ee = (Edge) parentEdge.get(v);
                if (ee == null) continue;




                v = ee.opposite(v);
                out.push(ee);
                if (ctxStop != 0) return out;
                if (ctxStop != 0) break;
            }
            // The walk stops at the first node with no parent edge; s, as the search root, is such
            // a node, so stopping anywhere else empties the result.
            if (v != s) out.clear();




        }
        g.disposeNodeMap(parentEdge);
        return out;


    }

    /* -------------------------------------------------------------------- */
    /*  2.  LONGEST PATH JOINED FROM THE TWO DEEPEST BRANCHES AT ONE NODE    */
    /* -------------------------------------------------------------------- */

    private static class NodeLabel {
        /**
         * bestDist and secondDist are branch lengths counted in edges and both start at 0;
         * bestEdge and secondEdge are the first edges of those branches and stay null while no
         * branch is known.
         */
        int bestDist, secondDist;
        Edge bestEdge, secondEdge;
    }

    /**
     * At the node where bestDist plus secondDist is largest, joins the best branch and the second
     * branch into one edge list. Example: if a node's deepest branch has 3 edges and its second
     * has 2, the sum is 5 and the result holds those 5 edges, with the second branch first.
     */
    public static EdgeList criticalPathNodes(Digraph g) {
        int ctxStop = ControlFlags.stop;

        NodeLabel[] labels = new NodeLabel[g.nodeIndexLimit()];
        {
            int idx0 = 0;
            while (idx0 < labels.length) { labels[idx0] = new NodeLabel(); idx0++; if (ctxStop != 0) break; }
        }

        // For each node, the two longest branches found so far and their first edges.
        Search dfs = new Search() {
            // u is the node the tree edge leads to and w the node it was reached from, so the
            // branch of w through e has lu.bestDist + 1 edges.
            protected void visitTreeEdge(Edge e, Node2 u) {

                Node2 w = e.opposite(u);
                NodeLabel lw = labels[w.index()];
                NodeLabel lu = labels[u.index()];
                // A longer branch moves the old best down to second place before taking the best
                // slot; for example, with best 2 and second 1, a new branch of 4 gives best 4 and
                // second 2.
                if (lu.bestDist + 1 > lw.bestDist) {
                    lw.secondDist = lw.bestDist;
                    lw.secondEdge = lw.bestEdge;
                    lw.bestDist   = lu.bestDist + 1;
                    lw.bestEdge   = e;
                    if (ControlFlags.stop == 0) return;
                }
                // A branch that does not beat the best can still replace the second branch when it
                // is longer than it.
                if (lu.bestDist + 1 > lw.secondDist) {
                    lw.secondDist = lu.bestDist + 1;
                    lw.secondEdge = e;
                }
            }
        };
        // Branches may follow edges in either direction, and searchAll runs the search over g as a
        // whole rather than from a single start node.
        dfs.setDirected(false);
        dfs.searchAll(g);

        // bestSum starts at -1 so the first node is taken even when every sum is 0; start stays
        // null only for a graph with no nodes, and a tie keeps the earliest node in g.nodes()
        // order.
        int bestSum = -1;
        Node2 start = null;
        NodeCursor it0 = g.nodes();
        while (it0.hasCurrent()) {
            Node2 u = it0.node();
            NodeLabel lu = labels[u.index()];
            if (lu.bestDist + lu.secondDist > bestSum) {
                bestSum = lu.bestDist + lu.secondDist;
                start   = u;
            }
            it0.next();
            if (ctxStop != 0) break;
        }

        EdgeList path = new EdgeList();
        if (start == null) return path;
        Node2 u = start;
        // First half: follow bestEdge links away from start, appending each edge, until a node has
        // no bestEdge.
        Edge best = labels[u.index()].bestEdge;
        while (best != null) {
            path.append(best);
            u = best.opposite(u);
            best = labels[u.index()].bestEdge;
            if (ctxStop != 0) break;
        }
        u = start;
        // Second half: leave start by its secondEdge, then follow bestEdge links from there,
        // prepending each edge so this part comes before start in the result.
        best = labels[u.index()].secondEdge;
        while (best != null) {
            if (ctxStop != 0) break;
            path.prepend(best);
            u = best.opposite(u);
            best = labels[u.index()].bestEdge;
            if (ctxStop != 0) break;
        }
        return path;
    }

    /* -------------------------------------------------------------------- */
    /*  3.  FORWARD RELAXATION FROM A SOURCE OVER THE ACCEPTED EDGES         */
    /* -------------------------------------------------------------------- */

    public static void relaxAll(
            Digraph g,
            Node2 source,
            final EdgeDoubleMap edgeCost,
            final NodeIntMap distance,
            final EdgeDoubleMap edgeFilter)
    {
        int ctxStop = ControlFlags.stop;

        // Distances are set in topological order, so a node's value is final before its out-edges
        // are read; every node first gets -100.0 and then only source is set to 0.0.
        NodeList2 topo = NodeOrder.topologicalOrder(g);
        NodeCursor initIt = topo.nodes();
        while (initIt.hasCurrent()) {
            distance.setDouble(initIt.node(), -100.0);
            initIt.next();
            if (ctxStop != 0) break;
        }
        distance.setDouble(source, 0.0);

        // Example: with source s and accepted edges s->a cost 2, a->b cost 3 and s->b cost 4, b
        // first gets 4 from s and then 5 from a. Nodes that come before source in the order keep
        // -100.0.
        NodeCursor passIt = topo.nodes();
        outer:
        for (;;) {
            if (!passIt.hasCurrent()) break;
            Node2 u = passIt.node();
            double du = distance.getDouble(u);
            EdgeCursor eit = u.outEdges();
            while (eit.hasCurrent()) {
                Edge fwd = eit.edge();
                boolean ok = edgeFilter.getBool(fwd);
                if (ctxStop != 0) break outer;
                // The larger value wins, so distances are longest path lengths. An unreached node
                // keeps its -100.0 to itself, so its targets are not raised by it.
                if (ok && du != -100.0)
                if (du + edgeCost.getDouble(fwd) > distance.getDouble(fwd.target()))
                distance.setDouble(fwd.target(), du + edgeCost.getDouble(fwd));
                eit.next();
                if (ctxStop != 0) break outer;
            }
            passIt.next();
            if (ctxStop != 0) break;
        }
    }

    /* -------------------------------------------------------------------- */
    /*  4.  LONGEST PATH THROUGH AN ADDED SOURCE AND SINK                    */
    /* -------------------------------------------------------------------- */

    /* Same as shortestPathTree with every edge weighted 1. */
    public static EdgeList bfsTree(Digraph g) {
        // The anonymous UnitProvider returns 1 for every edge, so the distances count edges.
        return shortestPathTree(g, new UnitProvider() {
            public int getInt(Object x) { return 1; }
        });
    }

    /**
     * A candidate replaces a distance only when it is larger, so this finds a path of greatest
     * total weight from a node with no in-edges to a node with no out-edges. The path is returned
     * as its original edges, from the sink end back toward the start.
     */
    public static EdgeList shortestPathTree(Digraph g, Provider weight) {
        int ctxStop = ControlFlags.stop;

        // A graph with no edge indices returns at once, before any nodes are added.
        if (g.edgeIndexLimit() == 0) return new EdgeList();

        // sup and sink are created before the linking loop, so that loop must skip them
        // explicitly; otherwise their zero degrees would link them to each other.
        final Node2 sup = g.createNode();
        final Node2 sink= g.createNode();

        NodeIntMap  parentEdge = g.createNodeMap();
        NodeIntMap  distance   = g.createNodeMap();
        EdgeDoubleMap w        = g.createEdgeMap();

        // 1. copy the edge weights
        {
            EdgeCursor ec = g.edges();
            while (ec.hasCurrent()) {
                w.setInt(ec.edge(), weight.getInt(ec.edge()));
                ec.next();
                if (ctxStop != 0) break;
            }
        }
        // 2. reset distances and link sources and sinks to the dummy nodes with weight 0
        distance.setInt(sink, -1);
        {
            NodeCursor nc = g.nodes();
            while (nc.hasCurrent()) {
                Node2 u = nc.node();
                if (u != sup && u != sink) {
                    distance.setInt(u, -1);
                    // A node with no in-edges gets a 0-weight edge from sup and a node with no
                    // out-edges gets one to sink, so a single pass starting at sup covers every
                    // start and end; an isolated node gets both.
                    if (u.inDegree() == 0) w.setInt(g.createEdge(sup,  u), 0);
                    if (u.outDegree() == 0) w.setInt(g.createEdge(u, sink), 0);
                }
                nc.next();
                if (ctxStop != 0) break;
            }
        }

        // 3. relax the out-edges of each node in order
        NodeList2 topo = NodeOrder.topologicalOrder(g);
        outer:
        while (!topo.isEmpty()) {
            Node2 u  = topo.pop();
            int   du = distance.getInt(u);
            EdgeCursor eit = u.outEdges();
            while (eit.hasCurrent()) {
                Edge fwd = eit.edge();
                Node2 v   = fwd.target();
                int dv    = distance.getInt(v);
                int cand  = du + w.getInt(fwd);
                if (ctxStop != 0) break outer;
                // Example: with weights a->b 2, a->c 1 and c->b 3, b first gets 2 through a and
                // then 4 through c, and parentEdge then holds c->b, the edge of the heavier route.
                if (cand > dv) {
                    distance.setInt(v, du + w.getInt(fwd));
                    parentEdge.set(v, fwd);
                }
                eit.next();
                if (ctxStop != 0) break outer;
            }
        }

        // 4. walk back from the sink, leaving out the dummy edges
        EdgeList tree = new EdgeList();
        // Starts at the real node whose dummy edge into sink won. The walk stops when a parent
        // edge's source is sup and skips that dummy edge, so only original edges are returned.
        Node2 v = ((Edge) parentEdge.get(sink)).source();
        while (v != sup) {
            Edge e = (Edge) parentEdge.get(v);
            v = e.source();
            if (v == sup) {
                continue;
            }
            tree.append(e);
            if (ctxStop != 0) return tree;
        }

        // Removing sup and sink undoes the additions made at the start of the method.
        g.removeNode(sup);
        g.removeNode(sink);
        g.disposeNodeMap(distance);
        g.disposeNodeMap(parentEdge);
        g.disposeEdgeMap(w);
        return tree;
    }

    /* -------------------------------------------------------------------- */
    /*  5.  SMALL HELPERS                                                    */
    /* -------------------------------------------------------------------- */

    public static NodeList2 pathNodes(EdgeList path) {
        int ctxStop = ControlFlags.stop;

        // Turns an edge path into its node sequence without relying on edge direction: the end of
        // the first edge that the second edge does not touch comes first. Example: for edges a->b
        // then c->b, a is not an end of c->b, so the list starts a, b, and crossing c->b from b
        // adds c.
        NodeList2 nodes = new NodeList2();
        // An empty path gives an empty node list, and a single edge gives its source followed by
        // its target.
        if (path.isEmpty()) return nodes;
        ListCursor lc = path.firstCursor();
        Edge e = (Edge) lc.value();
        Node2 traveller = null;
        if (path.size() > 1) {
            lc = lc.next();
            Edge ne = (Edge) lc.value();
            if (e.source() == ne.source() || e.source() == ne.target()) {
                nodes.add(e.target());
                nodes.add(e.source());
                traveller = e.source();
            } else {
                nodes.add(e.source());
                nodes.add(e.target());
                traveller = e.target();
            }
            // lc already points at the second edge, so each remaining edge adds exactly one node:
            // its end opposite the previous node.
            while (lc != null) {
                e = (Edge) lc.value();
                traveller = e.opposite(traveller);
                if (ctxStop != 0) return nodes;
                nodes.add(traveller);
                lc = lc.next();
            }
        } else {
            nodes.add(e.source());
            nodes.add(e.target());
        }
        return nodes;
    }

    /**
     * Makes a single pass over reflux in its given order, spreading reach from s along out-edges
     * whose cannotUse value is false, and reports whether t was reached. A node spreads reach only
     * if it is already marked when the pass arrives at it, so a target listed before its source is
     * missed; an order that puts every edge's source first lets reach flow along whole paths.
     */
    public static boolean reachableWithout(
            Digraph g, NodeList2 reflux, Node2 s, Node2 t, EdgeDoubleMap cannotUse)
    {
        int ctxStop = ControlFlags.stop;

        NodeIntMap reach = g.createNodeMap();
        {
            NodeCursor nc = g.nodes();
            while (nc.hasCurrent()) {
                reach.setBool(nc.node(), false);
                nc.next();
                if (ctxStop != 0) break;
            }
        }
        reach.setBool(s, true);
        NodeCursor c2 = reflux.nodes();

        outer:
        while (c2.hasCurrent()) {
            Node2 x = c2.node();

            // The pass stops when it reaches t in the list, since t's own out-edges cannot change
            // whether t is reached.
            if (x.equals(t)) break;
            if (reach.getBool(x)) {
                EdgeCursor ecx = x.outEdges();
                while (ecx.hasCurrent()) {
                    // Only edges whose cannotUse value is false are followed.
                    boolean usable = !cannotUse.getBool(ecx.edge());
                    if (ctxStop != 0) break outer;
                    if (usable) reach.setBool(ecx.edge().target(), true);
                    ecx.next();
                    if (ctxStop != 0) break outer;
                }
            }
            c2.next();
            if (ctxStop != 0) break;
        }
        boolean out = reach.getBool(t);
        g.disposeNodeMap(reach);
        return out;
    }

    /* Marks the edges that lie on some path from s to t. */
    public static final void markCriticalEdges(
            Digraph g, Node2 s, Node2 t, EdgeDoubleMap edgeFilter)
    {
        int ctxStop = ControlFlags.stop;

        // Arrays sized by nodeIndexLimit cover every node index.
        boolean[] fwd = new boolean[g.nodeIndexLimit()]; markForward(s, fwd);
        // fwd holds the nodes reachable from s along out-edges and bwd the nodes that reach t
        // along in-edges, each including its own start node.
        boolean[] bwd = new boolean[g.nodeIndexLimit()]; markBackward(t, bwd);
        // Every edge is set to true or false, so earlier contents of edgeFilter are overwritten.
        // Example: with s->a, a->t and a->c, c is reachable from s but cannot reach t, so a->c is
        // false and the other two are true.
        EdgeCursor ec = g.edges();
        while (ec.hasCurrent()) {
            Edge e = ec.edge();
            edgeFilter.setBool(e, fwd[e.source().index()] && bwd[e.target().index()]);
            ec.next();
            if (ctxStop != 0) break;
        }
    }

    /* -------------------------------------------------------------------- */
    /*  6.  MAXIMAL CHAINS OF NODES WITH TWO EDGES                           */
    /* -------------------------------------------------------------------- */

    public static EdgeList[] findChains(Digraph g, boolean strict) {
        int ctxStop = ControlFlags.stop;

        // done marks each node once it is placed in a chain, so no chain is built twice from the
        // same nodes.
        BendList chains = new BendList();
        NodeIntMap done = EdgeMaps.wrapBooleans(new boolean[g.nodeIndexLimit()]);
        NodeCursor nc = g.nodes();
        while (nc.hasCurrent()) {
            Node2 u = nc.node();
            if (!done.getBool(u)) {
                EdgeList chain = new EdgeList();
                simple:
                if (isSimpleNode(u, strict)) {
                    done.setBool(u, true);
                    Edge f = otherEdge(u, null);
                    // A node whose two edge slots hold one self-loop gives no chain: breaking out
                    // of the labeled block leaves chain empty, so nothing is added.
                    if (f.isSelfLoop()) break simple;
                    Edge b = otherEdge(u, f);
                    Node2 v = f.opposite(u);
                    chain.append(f);
                    boolean hit = false;
                    while (isSimpleNode(v, strict)) {
                        hit = done.getBool(v);
                        if (ctxStop != 0) break;

                        if (!hit) {
                            done.setBool(v, true);
                            f = otherEdge(v, f); chain.append(f); v = f.opposite(v); continue;
                        }
                        break;
                    }
                    // If the forward walk came back to u through b, the nodes form a cycle and b
                    // is already in the chain; setting v to u, which is done, then stops the
                    // backward walk at once.
                    if (f != b) chain.prepend(b); v = (f == b) ? u : b.opposite(u);
                    while (isSimpleNode(v, strict)) {
                        hit = done.getBool(v);
                        if (ctxStop != 0) break;

                        if (!hit) {
                            done.setBool(v, true);
                            b = otherEdge(v, b); chain.prepend(b); v = b.opposite(v); continue;
                        }
                        break;
                    }
                }
                if (chain.size() > 0) chains.add(chain);
            }
            nc.next();
            if (ctxStop != 0) break;
        }
        return (EdgeList[]) chains.toArray(new EdgeList[chains.size()]);
    }

    /* ----------  tiny local helpers ---------- */
    static final boolean isSimpleNode(Node2 u, boolean multi) {
        return multi
                ? (u.inDegree() == 1 && u.outDegree() == 1)
                : (u.degree() == 2);
    }
    /**
     * Returns the first of the node's first in-edge, first out-edge, last out-edge and last
     * in-edge that differs from except, and throws when all of them are null or equal to it.
     * Example: for a node with in-edge a and out-edge b, passing a as except skips a and returns
     * b.
     */
    static final Edge otherEdge(Node2 u, Edge except) {
        Edge t;
        if ((t = u.firstInEdge())   != null && t != except) return t;
        if ((t = u.firstOutEdge()) != null && t != except) return t;
        if ((t = u.lastOutEdge()) != null && t != except) return t;
        if ((t = u.lastInEdge()) != null && t != except) return t;
        throw new IllegalStateException("otherEdge failed");
    }

    /* ----------  private reachability marking ----------  */
    private static void markForward(Node2 s, boolean[] mark) {
        // Marks every node reachable from s along out-edges. A node is marked when it is added to
        // q, so each node enters q at most once; out-edges are scanned from last to first through
        // prevOutEdge.
        int ctxStop = ControlFlags.stop;

        mark[s.index()] = true;
        NodeList2 q = new NodeList2(); q.push(s);
        outer:
        while (!q.isEmpty()) {
            Edge f = q.pop().lastOutEdge();
            while (f != null) {
                Node2 v  = f.target();
                boolean b = mark[v.index()];
                if (ctxStop != 0) break outer;
                if (!b) {
                    mark[v.index()] = true;
                    q.push(v);
                }
                f = f.prevOutEdge();
                if (ctxStop != 0) break outer;
            }
        }
    }
    private static void markBackward(Node2 t, boolean[] mark) {
        // Mirrors markForward over in-edges, marking every node from which t can be reached.
        int ctxStop = ControlFlags.stop;

        mark[t.index()] = true;
        NodeList2 q = new NodeList2(); q.push(t);
        outer:
        while (!q.isEmpty()) {
            Edge b = q.pop().lastInEdge();
            while (b != null) {
                Node2 v = b.source();
                boolean x = mark[v.index()];
                if (ctxStop != 0) break outer;
                if (!x) {
                    mark[v.index()] = true;
                    q.push(v);               }
                b = b.prevInEdge();
                if (ctxStop != 0) break outer;
            }
        }
    }

    /* -------------------------------------------------------------------- */
    /* 7.  DELEGATES TO SpanningTrees                                        */
    /* -------------------------------------------------------------------- */

    public static EdgeList[] chainsBetween(Digraph g, Node2 a, Node2 b, boolean strict) {
        // Forwards with a null filter; chainsWithFilter makes the same call with a filter given by
        // the caller.
        return SpanningTrees.collectEdges(g, a, b, strict, null);
    }

    public static Cursor2 pathBetween(Digraph g, Node2 a, Node2 b, boolean strict) {
        return SpanningTrees.edgeIterator(g, a, b, strict);
    }

    public static EdgeList[] chainsWithFilter(
            Digraph g, Node2 from, Node2 to, boolean strict, EdgeFilter f)
    {
        return SpanningTrees.collectEdges(g, from, to, strict, f);
    }
}
