package com.zendeno.session.options.types;

/**
 * Which nodes the call graph shows.
 */
public enum Scope {
    /**
     * ALL is the only scope, so every node is shown.
     */
    ALL
}
