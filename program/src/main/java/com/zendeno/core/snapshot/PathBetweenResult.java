package com.zendeno.core.snapshot;

import com.zendeno.core.heap.PathReference;

import java.util.List;

/**
 * The result of the search for a path between two objects: found, not found, or cancelled
 * because the memory ran out.
 */
public class PathBetweenResult extends ProfilingData {

    private List<PathReference> path;
    private boolean notFound;
    private boolean cancelled;

    /**
     * @param path the references from the first object to the second, or null if there is no path
     */
    public PathBetweenResult(List<PathReference> path) {
        this.path = path;
        // A null path means the search ended without one, so isNotFound is true and getPath stays
        // null.
        notFound = path == null;
    }

    public PathBetweenResult(Throwable exception) {
        super(exception);
        // Only an OutOfMemoryError counts as cancelled. Any other exception leaves the result
        // failed but neither cancelled nor not found, with a null path.
        cancelled = exception instanceof OutOfMemoryError;
    }

    public List<PathReference> getPath() {
        return path;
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
