package com.zendeno.core.heap.snapshot;

import com.zendeno.core.model.HeapObject;

import java.util.List;

/**
 * The cumulated incoming or outgoing references of the objects of a heap walker selection: the
 * items the reference views list.
 */
public class ReferenceResult extends ItemListResult {

    /**
     * Only a named type for the answers of reference requests; the items are held as in
     * ItemListResult.
     */
    public ReferenceResult(List<HeapObject> items) {
        super(items);
    }
}
