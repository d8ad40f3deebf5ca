package com.zendeno.core.data;

/**
 * What a session's probe data comes from: a live session or a loaded snapshot, whose payloads find
 * their probe descriptors through it.
 */
public interface Probing {
}
