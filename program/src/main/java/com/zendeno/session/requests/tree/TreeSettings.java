package com.zendeno.session.requests.tree;

/**
 * The settings of an invocation tree, as a node's display configuration holds them.
 */
public interface TreeSettings {
}
