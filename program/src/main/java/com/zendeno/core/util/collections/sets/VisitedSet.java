package com.zendeno.core.util.collections.sets;

/**
 * Remembers the nodes already seen on a walk, so that a cycle ends it.
 */
public interface VisitedSet {
    /**
     * @return false if the node was seen before
     */
    boolean add(long node);

    /**
     * Forgets every node, so the same set can serve another walk.
     */
    void clear();
}
