package com.zendeno.core.model;

/**
 * What a group of references has in common: the kind, and the class, object and index (field,
 * element or pool index) where they apply; 0 where they don't. Keys are changed in place while
 * references are visited, so a key kept in a map is a copy.
 */
public class ReferenceKey {
    protected ReferenceKind type;
    protected long classId;
    protected long objectId;
    protected int index;

    public ReferenceKey() {
    }

    /**
     * Returns this so that reused keys can be refilled and passed on in one expression.
     */
    public ReferenceKey set(ReferenceKind type, long classId, long objectId, int index) {
        this.type = type;
        this.classId = classId;
        this.objectId = objectId;
        this.index = index;
        return this;
    }

    public ReferenceKey copyFrom(ReferenceKey other) {
        // Copy a key before storing it in a map, because the key being visited changes under it.
        return set(other.type, other.classId, other.objectId, other.index);
    }

    public ReferenceKind getType() {
        return type;
    }

    public long getClassId() {
        return classId;
    }

    public long getObjectId() {
        return objectId;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Whether the key stands for a kind of reference as such, tied to no class or object: the
     * references of the snapshot's extra items, such as GC roots, or of class instances.
     */
    public boolean isActive() {
        // 0 stands for "does not apply", so a key whose real ids are 0 cannot be told apart from
        // one tied to no class or object.
        return classId == 0L && objectId == 0L;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ReferenceKey)) {
            return false;
        }
        ReferenceKey other = (ReferenceKey) o;
        return type == other.type && classId == other.classId && objectId == other.objectId && index == other.index;
    }

    @Override
    public int hashCode() {
        // The hash covers the same four fields as equals; a null type hashes as 0.
        return ((java.util.Objects.hashCode(type) * 31 + Long.hashCode(classId)) * 31 + Long.hashCode(objectId)) * 31 + index;
    }

    @Override
    public String toString() {
        return type + " " + classId + "/" + objectId + "/" + index;
    }
}
