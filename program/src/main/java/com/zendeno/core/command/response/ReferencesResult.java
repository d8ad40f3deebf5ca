package com.zendeno.core.command.response;

import com.zendeno.core.model.HeapReference;
import com.zendeno.core.snapshot.ProfilingData;

import java.util.List;

/**
 * A page of the incoming or outgoing references of an object, and whether there are more.
 */
public class ReferencesResult extends ProfilingData {
    private List<HeapReference> references;
    private final boolean outgoing;
    private boolean truncated;

    public ReferencesResult(List<HeapReference> references, boolean outgoing, boolean truncated) {
        this.references = references;
        this.outgoing = outgoing;
        this.truncated = truncated;
    }

    /**
     * outgoing is final and is set even for an error, so a failed answer still tells which
     * direction's view it belongs to. The references stay null and truncated stays false.
     */
    public ReferencesResult(Throwable error, boolean outgoing) {
        super(error);
        this.outgoing = outgoing;
    }

    public List<HeapReference> getReferences() {
        return references;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public boolean isTruncated() {
        return truncated;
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
