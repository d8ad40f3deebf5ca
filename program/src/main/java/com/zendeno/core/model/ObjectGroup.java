package com.zendeno.core.model;

import com.zendeno.core.util.collections.maps.LongMap;

import java.util.List;

/**
 * A row of the heap walker that groups objects, e.g. the instances of a class: its id, the
 * ids of its objects, how many there are and the size they retain. With more than one
 * instance the retained size may be a lower bound only; it is exact once calculated.
 */
public class ObjectGroup implements TableRow {
    private final long id;
    private final List<Long> objectIds;
    private final int instanceCount;
    private final long retainedSize;
    /**
     * False while retainedSize is only a lower bound.
     */
    private final boolean exact;

    public ObjectGroup(long id, List<Long> objectIds, int instanceCount, long retainedSize, boolean exact) {
        this.id = id;
        // The list is kept as given, so later changes by the caller show through getObjectIds.
        this.objectIds = objectIds;
        this.instanceCount = instanceCount;
        this.retainedSize = retainedSize;
        this.exact = exact;
    }

    public List<Long> getObjectIds() {
        return objectIds;
    }

    public int getInstanceCount() {
        return instanceCount;
    }

    public long getRetainedSize() {
        return retainedSize;
    }

    public boolean isExact() {
        return exact;
    }

    /**
     * Whether the group's id is one of the map's keys.
     */
    public boolean isInSet(LongMap<?> idMap) {
        // Membership is tested with get, so an id counts as present only when get returns non-null
        // for it.
        return idMap.get(id) != null;
    }
}
