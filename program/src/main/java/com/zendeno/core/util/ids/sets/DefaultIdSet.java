package com.zendeno.core.util.ids.sets;

import com.zendeno.core.util.collections.sets.IntHashSet;

/**
 * Hash set of object ids.
 */
public class DefaultIdSet extends IntHashSet implements IdSet {
}
