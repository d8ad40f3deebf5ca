package com.zendeno.core.heap.objects;

import com.zendeno.core.heap.HeapEntry;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.ClassDescriptor;

/**
 * An entry of the analysis' object table: what is known of an object without reading it from the
 * dump.
 */
public class ObjectEntry implements HeapEntry {
    /**
     * Held as int and widened to long by getId and getObjectId, so table indices are limited to
     * the int range.
     */
    private final int id;
    private final ArrayType kind;
    private final ClassDescriptor classDescriptor;
    private final long size;
    /**
     * 0 stands for no owner, as HeapEntry.getOwnerId requires.
     */
    private final int ownerId;

    public ObjectEntry(int id, ArrayType kind, ClassDescriptor classDescriptor, long size, int ownerId) {
        this.id = id;
        this.kind = kind;
        this.classDescriptor = classDescriptor;
        this.size = size;
        this.ownerId = ownerId;
    }

    @Override
    public long getId() {
        return id;
    }

    /**
     * Entries are told apart by their table index, which is also their object id.
     */
    @Override
    public long getObjectId() {
        return id;
    }

    @Override
    public ClassDescriptor getClassDescriptor() {
        return classDescriptor;
    }

    @Override
    public ArrayType getItemType() {
        return kind;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public int getOwnerId() {
        return ownerId;
    }
}
