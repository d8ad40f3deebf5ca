package com.zendeno.core.util.collections.sets;

/**
 * A set of int values.
 */
public interface IntSet {
    /**
     * @return true if the value was not in the set before
     */
    boolean add(int value);

    /**
     * True if add() put the value in and it has not been removed since.
     */
    boolean contains(int value);
}
