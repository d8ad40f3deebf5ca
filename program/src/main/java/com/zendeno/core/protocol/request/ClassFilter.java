package com.zendeno.core.protocol.request;

/**
 * The class whose allocations an allocation analysis shows, by name; shown as the name.
 */
public class ClassFilter {
    private final String className;

    public ClassFilter(String className) {
        this.className = className;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by name only; the name must not be null for equals and hashCode.
        return o instanceof ClassFilter && className.equals(((ClassFilter) o).className);
    }

    @Override
    public int hashCode() {
        return className.hashCode();
    }

    @Override
    public String toString() {
        return className;
    }
}
