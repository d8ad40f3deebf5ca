package com.zendeno.session.options.types;

/**
 * How the call graph aggregates the calls of a node.
 */
public enum Aggregation {
    CUMULATED
}
