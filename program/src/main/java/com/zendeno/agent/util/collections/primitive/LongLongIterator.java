package com.zendeno.agent.util.collections.primitive;

/**
 * Walks the entries of a {@link LongLongMap}: {@link #advance} moves to the next entry, whose key
 * and value are then read.
 */
public interface LongLongIterator {
    boolean hasNext();

    /**
     * Call only when hasNext() is true; the first call moves to the first entry.
     */
    void advance();

    long key();

    long value();
}
