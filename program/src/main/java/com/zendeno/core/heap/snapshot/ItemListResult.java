package com.zendeno.core.heap.snapshot;

import com.zendeno.core.model.HeapObject;
import com.zendeno.core.snapshot.ProfilingData;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a reference request: the heap items found.
 */
public class ItemListResult extends ProfilingData {
    private final ArrayList<HeapObject> items;

    public ItemListResult(List<HeapObject> items) {
        // Copied into an ArrayList of its own, because getItems hands out that list as a row's
        // children.
        this.items = new ArrayList<>(items);
    }

    /**
     * The items in a list of their own, which the reference views keep as a row's children.
     */
    public ArrayList<HeapObject> getItems() {
        return items;
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
