package com.zendeno.core.util.store;

import java.util.HashSet;
import java.util.Set;

/**
 * A {@link BoundedList} that ignores items equal to one added before; only distinct items count
 * towards the limit.
 */
public class BoundedSet<E> extends BoundedList<E> {
    private final Set<E> seen = new HashSet<E>();

    public BoundedSet(int limit, int maxItems) {
        super(limit, maxItems);
    }

    @Override
    public boolean add(E item) {
        // A repeated item returns false without counting. seen also holds skipped items, so a
        // repeat of a skipped item is ignored too.
        return seen.add(item) && super.add(item);
    }
}
