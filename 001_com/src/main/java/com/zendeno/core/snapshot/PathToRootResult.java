package com.zendeno.core.snapshot;

import com.zendeno.core.model.HeapReference;

import java.util.List;

/**
 * A path of references from a GC root to an object: the first reference is the one that the root
 * holds, each further one is held by the object that the reference before it leads to.
 */
public class PathToRootResult extends ProfilingData {
    private List<HeapReference> path;
    private boolean outOfMemory;

    /**
     * @param path the references of the path, empty if no root reaches the object
     */
    public PathToRootResult(List<HeapReference> path) {
        this.path = path;
    }

    public PathToRootResult(Throwable error) {
        super(error);
        outOfMemory = error instanceof OutOfMemoryError;
    }

    public List<HeapReference> getPath() {
        return path;
    }

    public boolean isOutOfMemory() {
        return outOfMemory;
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
