package com.zendeno.core.protocol.requests;

/**
 * The order that a probe call tree view's tree table takes over when a node is selected from
 * elsewhere (its sort model's {@code setSortOrder}): the split merge state of the call tree view
 * that selects the node. The view only passes it on, so it has no members.
 */
public interface SortOrder {
}
