package com.zendeno.core.util.collections.maps;

/**
 * Walks the entries of an {@link IntLongMap}: advance() moves to the next entry, whose key and
 * value are then read.
 */
public interface IntLongIterator {
    boolean hasNext();

    /**
     * Call before the first key() or value(), and only while hasNext() is true.
     */
    void advance();

    int key();

    long value();
}
