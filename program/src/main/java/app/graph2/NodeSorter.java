package app.graph2;

import app.base.Digraph;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.Provider;
import app.util.ValueMapper;

/**
 * Sorts the nodes of a 'Digraph' into an array by an
 * integer key taken from a 'Provider'.
 */
public final class NodeSorter {

    private NodeSorter() { /* static only */ }

    /* ------------------------------------------------------------------ */
    /* public API                                                          */
    /* ------------------------------------------------------------------ */

    /** Sorts the nodes by their degree. */
    public static Node2[] nodesSortedByIndex(Digraph g) {
        // The key is degree, so nodes come out in ascending degree order.
        return bucketSortNodes(g, new ValueMapper() {
            public int getInt(Object o) { return ((Node2) o).degree(); }
        });
    }

    /**
     * Bucket sort of all nodes by a non-negative integer key.
     * The nodes are placed into a fresh array; the graph
     * itself remains untouched.
     */
    public static Node2[] bucketSortNodes(Digraph g, Provider key) {
        int ctxStop = ControlFlags.stop;

        // Keys must be non-negative, since each key indexes count directly.
        Node2[] sorted = new Node2[g.nodeCount()];

        /* 1. find max key ------------------------------------------------ */
        int maxKey = 0;
        {
            NodeCursor nc = g.nodes();
            while (nc.hasCurrent()) {
                Node2 v = nc.node();
                // key is read again in steps 2 and 4, so it must return the same value for a node
                // every time.
                int k = key.getInt(v);
                if (ctxStop != 0) break;
                if (k > maxKey) maxKey = k;
                nc.next(); if (ctxStop != 0) break;
            }
        }

        /* 2. count occurrences ------------------------------------------ */
        int[] count = new int[maxKey + 1];
        {
            NodeCursor nc = g.nodes();
            while (nc.hasCurrent()) {
                Node2 v = nc.node();
                count[key.getInt(v)]++;
                nc.next(); if (ctxStop != 0) break;
            }
        }

        /* 3. cumulative sum -> starting indices ------------------------- */
        for (int i = 1; i < count.length; i++) count[i] += count[i - 1];
        // shift right
        for (int i = count.length - 1; i > 0; i--) count[i] = count[i - 1];
        count[0] = 0;

        /* 4. place nodes in their buckets ------------------------------- */
        NodeCursor nc = g.nodes();
        while (nc.hasCurrent()) {
            Node2 v = nc.node();
            // Nodes with equal keys keep the order of g.nodes().
            sorted[count[key.getInt(v)]++] = v;
            nc.next(); if (ctxStop != 0) break;
        }

        return sorted;
    }
}
