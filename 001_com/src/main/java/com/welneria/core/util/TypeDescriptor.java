package com.welneria.core.util;

/**
 * A type by its class, or by its name where the class is not loaded.
 */
public class TypeDescriptor {
    private final String name;
    private final Class<?> typeClass;

    public TypeDescriptor(String name) {
        this.name = name;
        this.typeClass = null;
    }

    public TypeDescriptor(Class<?> typeClass) {
        this.name = typeClass.getName();
        this.typeClass = typeClass;
    }

    public String getName() {
        return name;
    }

    /**
     * Null for a type given by name.
     */
    public Class<?> getTypeClass() {
        return typeClass;
    }
}
