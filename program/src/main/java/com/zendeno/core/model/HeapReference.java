package com.zendeno.core.model;

/**
 * A reference to an object of a heap snapshot: how it is held, the id of its holder, its index
 * (field, element or pool index) and the item it belongs to. A reference that a GC root holds
 * ({@link #fromRoot}) has no holder object: its source is the thread of the root (the key of the
 * snapshot's threads), its item the object the root holds.
 */
public class HeapReference {
    private final ReferenceKind kind;
    /**
     * The id of the holding object, or for a root reference the key of the root's thread.
     */
    private final Long sourceId;
    private final Long size;
    private final int index;
    private final HeapObject item;
    private final boolean root;

    public HeapReference(ReferenceKind kind, Long sourceId, Long size, int index, HeapObject item) {
        // A reference that an object holds; only fromRoot marks a root.
        this(kind, sourceId, size, index, item, false);
    }

    private HeapReference(ReferenceKind kind, Long sourceId, Long size, int index, HeapObject item, boolean root) {
        this.kind = kind;
        this.sourceId = sourceId;
        this.size = size;
        this.index = index;
        this.item = item;
        this.root = root;
    }

    /**
     * The reference of a GC root to the object it holds.
     * @param threadId the root's thread, the key of the snapshot's threads
     */
    public static HeapReference fromRoot(ReferenceKind kind, Long threadId, Long size, int index, HeapObject object) {
        // Marks the reference as held by a root, which isObjectRef and getFrameId read.
        return new HeapReference(kind, threadId, size, index, object, true);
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

    public ReferenceKind getType() {
        return kind;
    }

    public HeapObject getObject() {
        return item;
    }

    /**
     * Whether a GC root holds the reference, not an object (the reference graph gives it a node of
     * its own).
     */
    public boolean isObjectRef() {
        return root;
    }

    /**
     * The thread whose GC root holds the reference, null for a reference that an object holds.
     */
    public Long getFrameId() {
        return root ? sourceId : null;
    }

    /**
     * Whether the reference keeps its object alive: any kind but those of the java.lang.ref
     * references (soft, weak, phantom, finalizer).
     */
    public boolean isStrong() {
        // Every other kind, UNKNOWN included, counts as strong.
        return kind != ReferenceKind.SOFT && kind != ReferenceKind.WEAK && kind != ReferenceKind.PHANTOM
                && kind != ReferenceKind.FINALIZER;
    }

    /**
     * Whether the referenced object is not resolved yet.
     */
    public boolean isPending() {
        return item == null;
    }

    /**
     * What the reference names, as it is shown: its kind, holder and index.
     */
    public ReferenceFormatter getField() {
        // A null source id is passed on as 0.
        return new ReferenceFormatter(kind, 0L, sourceId == null ? 0L : sourceId.longValue(), index);
    }

    /**
     * The method and line of a frame's reference; the analysis reads no stack frames, so neither
     * is known (null, -1).
     */
    public Long getMethodId() {
        return null;
    }

    public int getLine() {
        return -1;
    }
}
