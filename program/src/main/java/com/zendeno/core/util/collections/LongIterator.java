package com.zendeno.core.util.collections;

/**
 * Iterator over long values.
 */
public interface LongIterator {
    boolean hasNext();

    /**
     * Call only while hasNext() is true.
     */
    long next();
}
