package layout.algorithms;

import app.algo.RootFinder;
import app.base.Digraph;
import app.base.Node2;

/** Helpers for trees whose edges point from parent to child. */
public final class Trees {

    private Trees() {
    }

    /** The first node without in-edges (the root), else the first node; null for an empty graph. */
    public static Node2 rootOf(Digraph tree) {
        // A forest gives only its first root; a graph where every node has in-edges gives its
        // first node.
        return RootFinder.rootByDefault(tree);
    }
}
