package com.welneria.core.util;

import com.welneria.common.code.JavaType;

/**
 * A type by its class, or by its name where the class is not loaded.
 */
public class TypeDescriptor extends JavaType {
    private final String name;

    public TypeDescriptor(String name) {
        // No class; getTypeName falls back to the name.
        super(null);
        this.name = name;
    }

    public TypeDescriptor(Class<?> typeClass) {
        super(typeClass);
        // The binary name, such as java.util.Map$Entry.
        this.name = typeClass.getName();
    }

    public String getName() {
        return name;
    }

    /**
     * A type given by name is named as its binary name reads in source code.
     */
    @Override
    public String getTypeName() {
        // java.util.Map$Entry becomes java.util.Map.Entry.
        return getTypeClass() != null ? super.getTypeName() : name.replace('$', '.');
    }
}
