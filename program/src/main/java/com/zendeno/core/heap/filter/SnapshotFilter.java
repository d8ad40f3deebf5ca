package com.zendeno.core.heap.filter;

import com.zendeno.core.model.ReferenceInfo;
import com.zendeno.core.model.ReferenceKey;

import java.io.IOException;

/**
 * The view of the references that a precomputed analysis offers queries: a reference held by the
 * internals of a collection stands for a reference from the collection itself.
 */
public interface SnapshotFilter {
    /**
     * @param implicitKeys whether map entries are resolved to their maps as well
     * @return the reference as the filter shows it, or the same reference if nothing stands for it
     */
    ReferenceInfo resolve(ReferenceInfo reference, boolean implicitKeys) throws IOException;

    /**
     * Offers the listener the key of the reference (the source side) and the key that the filter
     * shows for it (the target side); if it accepts them, it is told each object the reference
     * leads to and which side it was reached from.
     */
    void visitMatches(ReferenceInfo reference, MatchListener listener, boolean implicitKeys) throws IOException;

    /**
     * If accept returns false, the reference is skipped. Otherwise matched tells, for each object
     * reached, whether it came through the source key (sourceHit true) or the target key.
     */
    interface MatchListener {
        boolean accept(ReferenceKey source, ReferenceKey target);

        void matched(int instanceId, boolean sourceHit) throws IOException;
    }
}
