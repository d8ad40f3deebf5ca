package com.zendeno.core.model;

import com.zendeno.core.util.collections.maps.LongMap2;

/**
 * A class of the profiled JVM, as call trees and heap snapshots name it. The superclass is looked
 * up by id in the map of all classes that the descriptor belongs to.
 */
public class ClassDescriptor {
    protected final LongMap2<ClassDescriptor> classes;
    protected long classObjectId;
    protected ClassKind kind = ClassKind.CLASS;
    private String name;
    private Long superClassId;

    public ClassDescriptor(LongMap2<ClassDescriptor> classes) {
        this.classes = classes;
    }

    public ClassDescriptor(ClassDescriptor other) {
        this(other.classes);
        classObjectId = other.classObjectId;
        kind = other.kind;
        name = other.name;
        superClassId = other.superClassId;
    }

    public Long getId() {
        return classObjectId;
    }

    public Long getClassId() {
        return classObjectId;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ClassKind getKind() {
        return kind;
    }

    public Long getSuperClassId() {
        return superClassId;
    }

    public void setSuperClassId(Long superClassId) {
        this.superClassId = superClassId;
    }

    /**
     * @return the superclass, or null for a class without one or whose superclass is unknown
     */
    public ClassDescriptor getSuperclass() {
        return superClassId == null || classes == null ? null : classes.get(superClassId.longValue());
    }

    /**
     * Whether this class or one of its superclasses has the given name.
     */
    public boolean isInstanceOf(String className) {
        for (ClassDescriptor c = this; c != null; c = c.getSuperclass()) {
            if (className.equals(c.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return name;
    }
}
