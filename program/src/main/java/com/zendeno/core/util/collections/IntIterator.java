package com.zendeno.core.util.collections;

/**
 * Iterator over int values, such as object ids. It also serves where the query code reads ids
 * through {@link com.zendeno.core.util.ids.ReferenceIterator#nextId()}.
 */
public interface IntIterator extends ReferenceIterator, com.zendeno.core.util.ids.ReferenceIterator {
    @Override
    default int nextId() {
        // The id is the next value, so nextId() and next() share one position.
        return next();
    }
}
