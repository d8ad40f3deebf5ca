package com.zendeno.core.heap;

import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.ClassDescriptor;

/**
 * An object of a heap snapshot as the analysis lists it: an entry of the object table or an object
 * read from the dump.
 */
public interface HeapEntry {
    /**
     * The object's id in the analysis, its index in the object table.
     */
    long getId();

    /**
     * The id the dump gives the object.
     */
    long getObjectId();

    /**
     * The object's class; for a class object the class it stands for.
     */
    ClassDescriptor getClassDescriptor();

    ArrayType getItemType();

    /**
     * By default the kind is the item type, so implementing getItemType alone gives both.
     */
    default ArrayType getKind() {
        return getItemType();
    }

    /**
     * The shallow size in bytes.
     */
    long getSize();

    /**
     * The id of the object that owns this one in a partial dump, 0 for none.
     */
    int getOwnerId();
}
