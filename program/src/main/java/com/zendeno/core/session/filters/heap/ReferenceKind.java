package com.zendeno.core.session.filters.heap;

/**
 * Which side of the references the heap walker counts: the referenced objects or the objects that
 * hold the references.
 */
public enum ReferenceKind {
    /**
     * This is a different type from the model's ReferenceKind that WeakFilter uses.
     */
    REFERENCED,
    HOLDERS
}
