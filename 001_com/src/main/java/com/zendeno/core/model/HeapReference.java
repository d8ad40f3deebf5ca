package com.zendeno.core.model;

/**
 * A reference to an object of a heap snapshot: how it is held, the id of its holder, its index
 * (field, element or pool index) and the item it belongs to.
 */
public class HeapReference {
    private final ReferenceKind kind;
    private final Long sourceId;
    private final Long size;
    private final int index;
    private final HeapObject item;

    public HeapReference(ReferenceKind kind, Long sourceId, Long size, int index, HeapObject item) {
        this.kind = kind;
        this.sourceId = sourceId;
        this.size = size;
        this.index = index;
        this.item = item;
    }

    public ReferenceKind getKind() {
        return kind;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public Long getSize() {
        return size;
    }

    public int getIndex() {
        return index;
    }

    public HeapObject getItem() {
        return item;
    }

    /**
     * Whether the reference keeps its object alive: any kind but those of the java.lang.ref
     * references (soft, weak, phantom, finalizer).
     */
    public boolean isStrong() {
        return kind != ReferenceKind.SOFT && kind != ReferenceKind.WEAK && kind != ReferenceKind.PHANTOM
                && kind != ReferenceKind.FINALIZER;
    }

    /**
     * Whether the referenced object is not resolved yet.
     */
    public boolean isPending() {
        return item == null;
    }
}
