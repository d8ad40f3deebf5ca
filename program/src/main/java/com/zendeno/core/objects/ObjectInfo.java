package com.zendeno.core.objects;

/**
 * What the biggest objects view knows of an object before its node is built: the name of its
 * class (null if not known), its kind and its retained size.
 */
public class ObjectInfo {
    private final String className;
    private final ObjectKind kind;
    private final long size;

    /**
     * Immutable. className may be null when the class is not known, so check before using it.
     */
    public ObjectInfo(String className, ObjectKind kind, long size) {
        this.className = className;
        this.kind = kind;
        this.size = size;
    }

    public String getClassName() {
        return className;
    }

    public ObjectKind getKind() {
        return kind;
    }

    public long getSize() {
        return size;
    }
}
