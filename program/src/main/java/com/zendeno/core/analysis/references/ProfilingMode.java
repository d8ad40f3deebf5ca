package com.zendeno.core.analysis.references;

/**
 * The direction in which the references of a heap object are followed.
 */
public enum ProfilingMode {
    /**
     * The only mode: references are followed from an object to the objects it references.
     */
    OUTGOING
}
