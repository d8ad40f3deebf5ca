package com.zendeno.core.model;

import com.zendeno.core.heap.ReferenceEntry;

/**
 * An outgoing reference of an object: its holder (the owner the reference views show it under), how
 * and at which index it holds the target, and the target once it is resolved (the item the
 * reference leads to). A reference read by address alone has no holder.
 */
public class ObjectReference extends ReferenceEntry {
    private final Long address;
    private HeapObject target;

    public ObjectReference(Long address) {
        // A detached reference has kind UNKNOWN, no owner and index 0; only the address identifies
        // its target.
        super(ReferenceKind.UNKNOWN, null, 0L, 0, null, null);
        this.address = address;
    }

    public ObjectReference(HeapObject holder, ReferenceKind kind, int index) {
        // The holder must not be null because its identifier is read here; the address stays null.
        super(kind, holder.getIdentifier(), 0L, index, null, holder);
        this.address = null;
    }

    /**
     * The id of the target as the dump gives it, for a reference without a holder.
     */
    public Long getAddress() {
        return address;
    }

    /**
     * True only for references made from an address alone.
     */
    public boolean isDetached() {
        return getOwner() == null;
    }

    /**
     * getItem and getTarget return the same object, which is null until setTarget is called.
     */
    @Override
    public HeapObject getItem() {
        return target;
    }

    public HeapObject getTarget() {
        return target;
    }

    public void setTarget(HeapObject target) {
        this.target = target;
    }

    /**
     * What the reference names: its kind, the holder's class and id, and its index.
     */
    public ReferenceFormatter getDescriptor() {
        HeapObject holder = getOwner();
        ClassDescriptor holderClass = holder == null ? null : holder.getClassDescriptor();
        // Without a holder, or with a holder of unknown class, the ids are 0, which ReferenceKey
        // treats as not applying.
        return new ReferenceFormatter(getKind(), holderClass == null ? 0L : holderClass.getId(),
            holder == null ? 0L : holder.getId(), getIndex());
    }
}
