package com.zendeno.core.util.store;

import java.util.ArrayList;

/**
 * Collects one page of a sequence of items: of the first limit items added, the last maxItems
 * are kept and the ones before them are skipped. Adding an item past the limit throws
 * {@link LimitReachedException}, which tells the collector that more items exist.
 */
public class BoundedList<E> extends ArrayList<E> {
    private final int limit;
    private final int maxItems;
    private int offered;

    public BoundedList(int limit, int maxItems) {
        this.limit = limit;
        this.maxItems = maxItems;
    }

    @Override
    public boolean add(E item) {
        // Checked before counting, so the call that would add item limit + 1 throws and the list
        // keeps what it held.
        if (offered >= limit) {
            throw new LimitReachedException();
        }
        // Example: limit 30 and maxItems 10 skip items 1 to 20, keep items 21 to 30, and the 31st
        // add throws.
        if (offered++ < limit - maxItems) {
            return false;
        }
        return super.add(item);
    }

    /**
     * Thrown by add when the limit is reached.
     */
    public static class LimitReachedException extends RuntimeException {
        public LimitReachedException() {
            // No message, no cause, no suppression and no stack trace, so throwing it as a signal
            // stays cheap.
            super(null, null, false, false);
        }
    }
}
