package com.zendeno.core.command.response;

import com.zendeno.core.model.HeapObject;
import com.zendeno.core.snapshot.ProfilingData;

import java.util.List;

/**
 * A page of the objects of a data set and the number of objects in the set.
 */
public class HeapItemsResult extends ProfilingData {
    private List<HeapObject> items;
    private int totalCount;

    public HeapItemsResult(List<HeapObject> items, int totalCount) {
        this.items = items;
        this.totalCount = totalCount;
    }

    public HeapItemsResult(Throwable error) {
        super(error);
    }

    public List<HeapObject> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
