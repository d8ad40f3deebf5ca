package com.zendeno.core.model;

/**
 * An object in the constant pool of a class.
 */
public class ConstantEntry extends ObjectRef {
    public ConstantEntry(Long objectId) {
        super(objectId);
    }

    /**
     * The id of the object that the constant holds.
     */
    public Long getValue() {
        // The constant's value is the entry's own id; the two never differ.
        return getId();
    }
}
