package com.zendeno.core.model;

import java.util.Objects;

/**
 * Tells classes apart by name and class object id, so that classes of one name from different
 * class loaders stay apart.
 */
public final class ClassKey {
    private final String name;
    private final Long objectId;

    public ClassKey(String name, Long objectId) {
        this.name = name;
        this.objectId = objectId;
    }

    @Override
    public boolean equals(Object o) {
        // Keys match only when both name and id match, and a null part matches only null. hashCode
        // uses the same two parts.
        return o instanceof ClassKey && Objects.equals(name, ((ClassKey) o).name)
            && Objects.equals(objectId, ((ClassKey) o).objectId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, objectId);
    }
}
