package com.zendeno.core.model;

/**
 * A reference held by an object of a heap snapshot: its key and the object that holds it.
 */
public class ReferenceInfo implements ReferenceValue {
    /**
     * The key is changed in place by set, and getKey and getFormatter hand out this same object,
     * so a caller that keeps the key must copy it.
     */
    private final ReferenceFormatter key = new ReferenceFormatter();
    private HeapObject object;

    public ReferenceInfo() {
    }

    public ReferenceInfo(ReferenceKind kind, long classId, long objectId, int index, HeapObject object) {
        set(kind, classId, objectId, index, object);
    }

    /**
     * The reference that field or element index of the object holds.
     */
    public ReferenceInfo(HeapObject object, ReferenceKind kind, int index) {
        // A holder without a class descriptor gets class id 0.
        ClassDescriptor descriptor = object.getClassDescriptor();
        set(kind, descriptor == null ? 0L : descriptor.getId(), object.getId(), index, object);
    }

    /**
     * Returns this so that one instance can be reused while references are visited.
     */
    public ReferenceInfo set(ReferenceKind kind, long classId, long objectId, int index, HeapObject object) {
        key.set(kind, classId, objectId, index);
        this.object = object;
        return this;
    }

    public ReferenceKey getKey() {
        return key;
    }

    public ReferenceFormatter getFormatter() {
        return key;
    }

    public ReferenceKind getKind() {
        return key.getType();
    }

    public ReferenceKind getType() {
        return key.getType();
    }

    public int getIndex() {
        return key.getIndex();
    }

    /**
     * The class id of the holder.
     */
    public long getOwnerId() {
        // This is the key's class id, not the id of the holder object.
        return key.getClassId();
    }

    /**
     * The object that holds the reference.
     */
    public HeapObject getObject() {
        return object;
    }

    public HeapObject getHolder() {
        return object;
    }

    public boolean isWeak() {
        ReferenceKind kind = key.getType();
        return kind == ReferenceKind.SOFT || kind == ReferenceKind.WEAK || kind == ReferenceKind.PHANTOM
            || kind == ReferenceKind.FINALIZER;
    }

    /**
     * A GC root's reference: held by no object, or by a local variable of a thread's frame.
     */
    public boolean isGcRoot() {
        // A reference without a holder is a root, and so is every frame reference, even one that
        // has a holder.
        return object == null || key.getType().isLocal();
    }

    /**
     * Whether the reference leads back to an object above it in the tree; a reference knows no
     * path, so none is marked.
     */
    public boolean isCycle() {
        return false;
    }

    /**
     * A frame reference's thread (the key's object id, as a GC root's reference keeps it), else
     * null; its depth on that thread's stack is the key's index.
     */
    public Long getThreadId() {
        // Only JAVA_FRAME keys yield a thread id.
        return key.getType().isLocal() ? Long.valueOf(key.getObjectId()) : null;
    }

    public int getDepth() {
        return key.getIndex();
    }

    @Override
    public boolean isEquivalent(ReferenceValue other) {
        if (!(other instanceof ReferenceInfo)) {
            return false;
        }
        ReferenceKey otherKey = ((ReferenceInfo) other).key;
        // The object id and the holder are left out, so the same field reached from different
        // objects is equivalent.
        return key.getType() == otherKey.getType() && key.getClassId() == otherKey.getClassId()
            && key.getIndex() == otherKey.getIndex();
    }

    @Override
    public DisplayInfo describe(Object nameFormat, Object displayOptions, Object heapSettings) {
        ReferenceKind kind = key.getType();
        // Without a holder, the reference shows its key's own text with the kind's description.
        return object != null ? object.describe(key, false, false)
            : new DisplayInfo(key.toStyledText(null, false, false).getText(), kind.getDescription());
    }

    public boolean equals(ReferenceInfo other) {
        // Holders are compared by id, not identity; two null holders are equal.
        return other != null && key.equals(other.key)
            && (object == null ? other.object == null : other.object != null && object.getId() == other.object.getId());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReferenceInfo && equals((ReferenceInfo) o);
    }

    @Override
    public int hashCode() {
        // The holder id enters the hash as it does in equals, with 0 for no holder.
        return key.hashCode() * 31 + (object == null ? 0 : Long.hashCode(object.getId()));
    }
}
