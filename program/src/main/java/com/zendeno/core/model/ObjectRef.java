package com.zendeno.core.model;

/**
 * A reference to an object by its id, such as a class's class loader or one of its interfaces.
 */
public class ObjectRef {
    private final Long id;

    public ObjectRef(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // Two refs with null ids are equal, and hashCode gives both the same hash, as equals
        // requires.
        return o instanceof ObjectRef && java.util.Objects.equals(id, ((ObjectRef) o).id);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(id);
    }
}
