package com.zendeno.core.util.collections;

/**
 * Iterator over int values, the name the collection resolver uses for the referrers of an object.
 * {@link IntIterator} is the same iterator.
 */
public interface ReferenceIterator {
    boolean hasNext();

    /**
     * Call only while hasNext() is true.
     */
    int next();
}
