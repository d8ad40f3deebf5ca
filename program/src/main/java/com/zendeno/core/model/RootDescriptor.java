package com.zendeno.core.model;

/**
 * The class and kind of the objects that a data set was selected from.
 */
public class RootDescriptor {
    private final long classId;
    private final ArrayType itemType;

    /**
     * Both values are fixed at construction.
     */
    public RootDescriptor(long classId, ArrayType itemType) {
        this.classId = classId;
        this.itemType = itemType;
    }

    public long getClassId() {
        return classId;
    }

    public ArrayType getItemType() {
        return itemType;
    }
}
