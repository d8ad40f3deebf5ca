package com.zendeno.core.command.response;

import com.zendeno.core.model.HeapObject;
import com.zendeno.core.snapshot.ProfilingData;

import java.util.List;

/**
 * A page of the objects of a data set: the objects from an offset on, and the number of objects in
 * the set.
 */
public class HeapItemsResult extends ProfilingData {
    private List<HeapObject> items;
    private int offset;
    private int totalCount;

    public HeapItemsResult(List<HeapObject> items, int offset, int totalCount) {
        this.items = items;
        this.offset = offset;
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

    /**
     * The index of the page's first object in the set.
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Whether objects of the set follow this page.
     */
    public boolean hasMore() {
        // Offset 100 with 50 items out of 180 gives 150 < 180, so more follow. Offset 150 with 30
        // items reaches 180, so the set ends there. A result built from an error has null items
        // and never reports more.
        return items != null && offset + items.size() < totalCount;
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
