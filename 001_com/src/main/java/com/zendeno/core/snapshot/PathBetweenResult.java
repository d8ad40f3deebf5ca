package com.zendeno.core.snapshot;

import com.zendeno.core.model.HeapReference;

import java.util.List;

/**
 * A path of references from one object to another, each reference held by the object that the
 * reference before it leads to; or that there is none.
 */
public class PathBetweenResult extends ProfilingData {
    private List<HeapReference> path;
    private boolean cancelled;

    /**
     * @param path the references of the path, or null if there is no path
     */
    public PathBetweenResult(List<HeapReference> path) {
        this.path = path;
    }

    public PathBetweenResult(Throwable error) {
        super(error);
        cancelled = error instanceof com.zendeno.core.command.connection.CancelledException;
    }

    public List<HeapReference> getPath() {
        return path;
    }

    public boolean isNotFound() {
        return path == null && !isFailed();
    }

    public boolean isCancelled() {
        return cancelled;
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
