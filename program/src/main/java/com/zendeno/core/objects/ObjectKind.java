package com.zendeno.core.objects;

/**
 * The kind of a heap object as the biggest objects view labels it.
 */
public enum ObjectKind {
    /**
     * The only kind, so every object carries this same label.
     */
    UNKNOWN
}
