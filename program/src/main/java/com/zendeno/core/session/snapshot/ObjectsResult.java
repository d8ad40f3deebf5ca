package com.zendeno.core.session.snapshot;

import com.zendeno.core.model.HeapObject;

import java.util.List;

/**
 * A page of the objects of a heap walker set, the answer to an objects request.
 */
public class ObjectsResult {
    /**
     * Kept as given, not copied, so later changes by the caller show here.
     */
    private final List<HeapObject> objects;

    public ObjectsResult(List<HeapObject> objects) {
        this.objects = objects;
    }

    public List<HeapObject> getObjects() {
        return objects;
    }
}
