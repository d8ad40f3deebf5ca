package app.graph2;

import app.base.Digraph;
import app.base.Node2;

/**
 * Which nodes of a graph are joined, as edges are added one by one: a union-find structure over
 * the nodes (union by size, path halving). Two nodes already joined would close a cycle.
 */
class CycleCheck {
    /**
     * parent[i] == i marks a root, and each set is the tree under its root. size is only kept up
     * to date at roots.
     */
    private final int[] parent;
    private final int[] size;

    CycleCheck(Digraph graph) {
        parent = new int[graph.nodeCount()];
        size = new int[parent.length];
        for (int i = 0; i < parent.length; i++) {
            parent[i] = i;
            size[i] = 1;
        }
    }

    boolean connected(Node2 v, Node2 w) { return root(v.index()) == root(w.index()); }

    void join(Node2 v, Node2 w) {
        int a = root(v.index()), b = root(w.index());
        if (a == b) return;
        // The smaller tree goes under the larger so trees stay shallow. On a tie, a stays the
        // root.
        if (size[a] < size[b]) {
            int t = a;
            a = b;
            b = t;
        }
        parent[b] = a;
        size[a] += size[b];
    }

    /**
     * Path halving: each node passed is pointed at its grandparent while climbing. For example,
     * the chain 3→2→1→0 becomes 3→1 and 1→0.
     */
    private int root(int i) {
        while (parent[i] != i) i = parent[i] = parent[parent[i]];
        return i;
    }
}
