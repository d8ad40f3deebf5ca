package com.zendeno.core.util.collections.maps;

/**
 * Walks the entries of an {@link IntObjectMap}: advance() moves to the next entry, whose key and
 * value are then read.
 */
public interface IntObjectIterator<V> {
    boolean hasNext();

    /**
     * Needed before the first key() or value(); call only while hasNext() is true.
     */
    void advance();

    int key();

    V value();
}
