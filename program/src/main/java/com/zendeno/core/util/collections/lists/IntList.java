package com.zendeno.core.util.collections.lists;

import com.zendeno.core.util.collections.IntSequence;

/**
 * A growable list of int values.
 */
public interface IntList extends IntSequence {
    void add(int value);

    /**
     * Appends each value of the other list, in its order.
     */
    void addAll(IntList values);

    int get(int index);

    boolean isEmpty();

    /**
     * Removes the value at the index and returns it; later values move down by one.
     */
    int removeAt(int index);

    void clear();
}
