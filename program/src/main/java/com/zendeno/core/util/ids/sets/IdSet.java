package com.zendeno.core.util.ids.sets;

import com.zendeno.core.util.collections.sets.IntSet;

/**
 * A set of object ids.
 */
public interface IdSet extends IntSet {
    /**
     * The one removal here; adding and lookup come from IntSet.
     */
    boolean remove(int id);
}
