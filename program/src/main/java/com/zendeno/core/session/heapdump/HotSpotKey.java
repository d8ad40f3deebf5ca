package com.zendeno.core.session.heapdump;

/**
 * The key of a hot spot of the heap walker's allocation hot spots: the id of its top-level node.
 * Keys with the same id are equal, so a count stored under one is found under the other.
 */
public class HotSpotKey {
    private final Long id;

    public HotSpotKey(Long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        // Two null ids are equal. Ids are compared with equals rather than ==, since they are Long
        // objects.
        return o instanceof HotSpotKey && (id == null ? ((HotSpotKey) o).id == null : id.equals(((HotSpotKey) o).id));
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null id hashes to 0, like any other null id.
        return id == null ? 0 : id.hashCode();
    }
}
