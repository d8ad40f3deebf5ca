package com.zendeno.core.protocol.requests;

/**
 * What a probe call tree view takes over when a node is selected from elsewhere: the other view's
 * merged split nodes ({@link com.zendeno.core.data.filter.SplitMergeState}). The view only passes
 * it on, so it has no members.
 */
public interface SortOrder {
}
