package com.zendeno.core.snapshot;

import com.zendeno.core.model.ReferenceGroup;

/**
 * The path from an object to a garbage collector root; an empty path when there is none.
 */
public class PathToRootResult extends ProfilingData {

    private ReferenceGroup path;
    private boolean outOfMemory;

    public PathToRootResult(ReferenceGroup path) {
        this.path = path;
    }

    public PathToRootResult(Throwable exception) {
        super(exception);
        // Only an OutOfMemoryError sets the flag. The path stays null on every failure, so callers
        // check isFailed or isOutOfMemory before getPath.
        outOfMemory = exception instanceof OutOfMemoryError;
    }

    public ReferenceGroup getPath() {
        return path;
    }

    public boolean isOutOfMemory() {
        return outOfMemory;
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
