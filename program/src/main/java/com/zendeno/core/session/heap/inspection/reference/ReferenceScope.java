package com.zendeno.core.session.heap.inspection.reference;

/**
 * Which referenced objects a reference inspection selects: all that are referenced, or only those
 * that nothing else references.
 */
public enum ReferenceScope {
    REFERENCED,
    /**
     * Selects a subset of what REFERENCED selects.
     */
    EXCLUSIVELY_REFERENCED
}
