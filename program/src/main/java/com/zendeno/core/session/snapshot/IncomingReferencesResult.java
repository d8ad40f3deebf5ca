package com.zendeno.core.session.snapshot;

/**
 * The incoming references of the objects in a heap walker set, as the heap walker caches them.
 */
public interface IncomingReferencesResult {
}
