package com.zendeno.core.util.collections.sets;

import com.zendeno.core.util.collections.LongIterator;

/**
 * A set of long values.
 */
public interface LongSet {
    /**
     * @return true if the value was not in the set before
     */
    boolean add(long value);

    /**
     * True once the value has been added; this interface has no removal.
     */
    boolean contains(long value);

    int size();

    LongIterator iterator();
}
