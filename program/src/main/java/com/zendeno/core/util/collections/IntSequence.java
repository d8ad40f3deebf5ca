package com.zendeno.core.util.collections;

/**
 * A sequence of int values, such as the instance ids of a class.
 */
public interface IntSequence {
    int size();

    /**
     * Walks the values in the order of the sequence.
     */
    IntIterator iterator();
}
