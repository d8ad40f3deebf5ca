package com.zendeno.core.protocol.requests;

/**
 * The call filter of a probe call tree view's data source, which the view hands to its tree
 * request and takes over when a node is selected from elsewhere: the aggregation level
 * ({@code ElementType}) of the view that selects the node. The view only passes it on, so it has
 * no members.
 */
public interface CallFilter {
}
