package com.zendeno.core.model;

import com.zendeno.core.util.collections.maps.LongMap;

/**
 * A class that a selection of the heap walker names, shown by the name the snapshot's classes by
 * id give it (as {@link ArrayInfo#getDisplayName} names an array class).
 */
public interface ClassRef {
    /**
     * classes is the snapshot's map of classes by id, which the name is looked up in.
     */
    String getDisplayName(LongMap<?> classes);
}
