package com.zendeno.agent.util.collection.support.keys;

/**
 * Compares the ids of tree nodes, which may be null.
 */
public class KeyMatcher {

    private KeyMatcher() {
    }

    public static boolean matches(Long id, Long key) {
        // Two nulls match, but null never matches a value. Values compare by equals.
        return id == null ? key == null : id.equals(key);
    }
}
