package com.zendeno.core.snapshot;

/**
 * The result of the search for a path between two objects: found, not found, or cancelled
 * because the memory ran out.
 */
public class PathBetweenResult extends ProfilingData {

    private boolean notFound;
    private boolean cancelled;

    public PathBetweenResult(Throwable exception) {
        super(exception);
        cancelled = exception instanceof OutOfMemoryError;
    }

    public boolean isNotFound() {
        return notFound;
    }

    public boolean isCancelled() {
        return cancelled;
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
