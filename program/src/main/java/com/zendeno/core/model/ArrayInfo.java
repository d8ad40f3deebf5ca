package com.zendeno.core.model;

import com.zendeno.core.util.collections.maps.LongMap;

/**
 * A class of heap objects as a selection names it: the id of its class object and, for the
 * classes of arrays and class objects, the kind of object (null for a class's instances).
 */
public class ArrayInfo {
    private final long objectId;
    private final ArrayType arrayType;

    public ArrayInfo(long objectId, ArrayType arrayType) {
        this.objectId = objectId;
        this.arrayType = arrayType;
    }

    public long getObjectId() {
        return objectId;
    }

    public ArrayType getArrayType() {
        return arrayType;
    }

    /**
     * The name of the class that the map holds under the class id, else the name of the kind
     * of object.
     */
    public String getDisplayName(LongMap<?> objectMap) {
        // The map can hold any type under the id; only a ClassDescriptor gives a class name.
        Object classObject = objectMap.get(objectId);
        if (classObject instanceof ClassDescriptor) {
            return ((ClassDescriptor)classObject).getName();
        }
        // Without a class or a kind, the bare id is shown, for example "1234".
        return arrayType != null ? arrayType.getName() : String.valueOf(objectId);
    }
}
