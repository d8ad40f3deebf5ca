package com.zendeno.core.util.ids;

/**
 * Iterator over object ids.
 */
public interface ReferenceIterator {
    boolean hasNext();

    /**
     * Returns the next id; hasNext tells whether one is left.
     */
    int nextId();
}
