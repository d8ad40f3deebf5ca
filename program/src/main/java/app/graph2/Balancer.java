/*
 * Exposes static entry points that forward to FlowSolver and TightTreeBuilder, creating a fresh
 * instance for each call. The map-based TightTreeBuilder route copies node and edge values into
 * int arrays indexed by node and edge index, runs rankSpan on those arrays and then writes the
 * node array back into the node map. The caller's nodeCap therefore ends up holding whatever
 * rankSpan left there. The short forms fill in defaults: a null edge filter and node, strict off,
 * and Long.MAX_VALUE as the limit.
 */
package app.graph2;

import app.base.Digraph;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.Provider;
import app.base.Edge;

/**
 * Static wrappers around FlowSolver and TightTreeBuilder.
 */
public class Balancer {

    /* ------------------------------------------------------------------ */
    /*  1.  FlowSolver WRAPPERS                                           */
    /* ------------------------------------------------------------------ */

    /** Same as flowCostWith without edge map and node, and with the flag off. */
    public static int flowCost(Digraph g, NodeIntMap nodeCap, Provider cost, Provider arcValue) {
        return flowCostWith(g, nodeCap, cost, arcValue, null, null, false);
    }

    /**
     * Like flowCost, but forwards limit to FlowSolver.solveWithLimit; the edge filter and node are
     * null and strict is off.
     */
    public static int flowCostLimited(Digraph g, NodeIntMap nodeCap, Provider cost,
                                      Provider arcValue,
                                      long limit) {
        return flowCostWithLimit(g, nodeCap, cost, arcValue, null, null, false, limit);
    }

    /** Runs a new FlowSolver on the given maps. */
    public static int flowCostWith(Digraph g,
                                   NodeIntMap nodeCap,
                                   Provider cost,
                                   Provider arcValue,
                                   EdgeDoubleMap edgeFilter,
                                   Node2 deflect,
                                   boolean strict) {
        return new FlowSolver().solve(g,
                nodeCap,
                cost,
                arcValue,
                edgeFilter,
                deflect,
                strict);
    }

    /**
     * A new FlowSolver is built for each call, so no solver state carries over from one call to
     * the next.
     */
    public static int flowCostWithLimit(Digraph g,
                                        NodeIntMap nodeCap,
                                        Provider cost,
                                        Provider arcValue,
                                        EdgeDoubleMap edgeFilter,
                                        Node2 deflect,
                                        boolean strict,
                                        long limit) {
        return new FlowSolver().solveWithLimit(g,
                nodeCap,
                cost,
                arcValue,
                edgeFilter,
                deflect,
                strict,
                limit);
    }

    /* ------------------------------------------------------------------ */
    /*  2.  TightTreeBuilder ON NODE AND EDGE MAPS                        */
    /* ------------------------------------------------------------------ */

    /** Same as potentialFlowLimit without a limit. */
    public static int potentialFlow(Digraph g, NodeIntMap nodeCap, EdgeDoubleMap edgeValue) {
        return potentialFlowLimit(g, nodeCap, edgeValue, Long.MAX_VALUE);
    }

    public static int potentialFlowLimit(Digraph g,
                                         NodeIntMap nodeCap,
                                         EdgeDoubleMap edgeValue,
                                         long limit) {
        TightTreeBuilder ft = new TightTreeBuilder();
        // The arrays are sized by nodeIndexLimit rather than nodeCount, so every v.index() is in
        // range even when indices have gaps.
        int[] nCap = new int[g.nodeIndexLimit()];
        { NodeCursor nc = g.nodes();
            while (nc.hasCurrent()) { Node2 v = nc.node(); nCap[v.index()] = nodeCap.getInt(v); nc.next(); }
        }
        int[] eCost = new int[g.edgeIndexLimit()];
        { EdgeCursor ec = g.edges();
            // Edge values are read with getInt, so rankSpan sees whole numbers taken from the edge
            // map.
            while (ec.hasCurrent()) { Edge e = ec.edge(); eCost[e.index()] = edgeValue.getInt(e); ec.next(); }
        }
        int result = ft.rankSpan(g, nCap, eCost, limit);
        // copy the node values back into the node map
        { NodeCursor nc = g.nodes();
            // rankSpan may change entries of nCap, and this write-back makes those changes visible
            // in nodeCap, so the map serves as both input and output.
            while (nc.hasCurrent()) { Node2 v = nc.node(); nodeCap.setInt(v, nCap[v.index()]); nc.next(); }
        }
        return result;
    }

    /* ------------------------------------------------------------------ */
    /*  3.  RAW int[] versions - for code that already has the arrays     */
    /* ------------------------------------------------------------------ */

    public static int flowWithCosts(Digraph g,
                                    int[] nodeCap,
                                    int[] edgeCost) {
        // Passes Long.MAX_VALUE as the limit, the same default that potentialFlow uses.
        return flowWithCostsLimit(g, nodeCap, edgeCost, Long.MAX_VALUE);
    }

    public static int flowWithCostsLimit(Digraph g, int[] nodeCap, int[] edgeCost,
                                         long limit) {
        // Unlike potentialFlowLimit, this passes the caller's arrays straight to rankSpan without
        // copying, so any changes rankSpan makes land in nodeCap directly.
        return new TightTreeBuilder().rankSpan(g, nodeCap, edgeCost, limit);
    }
}
