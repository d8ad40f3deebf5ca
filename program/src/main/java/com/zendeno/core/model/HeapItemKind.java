package com.zendeno.core.model;

/**
 * What a root item of a reference view stands for; INSTANCES is a set of instances.
 */
public enum HeapItemKind {
    /**
     * The only kind, so every root item of a reference view is a set of instances.
     */
    INSTANCES
}
