package com.zendeno.core.util;

/**
 * Visitor of a tree's nodes, depth first. preVisit is called before a node's children and
 * postVisit after them; if preVisit returns false, the children and postVisit are skipped.
 */
public interface TreeWalker<T> {
    /**
     * @return true to stop the walk before the next node
     */
    boolean isDone();

    /**
     * @return true to visit the node's children
     */
    boolean preVisit(T node);

    /**
     * Runs after all the children, so it can use what was gathered from them.
     */
    void postVisit(T node);

    /**
     * Called after postVisit where the tree supports removal.
     * @return true if the node is to be removed from its parent
     */
    boolean postVisitShouldRemove(T node);
}
