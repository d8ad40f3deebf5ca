package com.zendeno.frontend.heap.dump.options.references;

/**
 * The kinds of references whose referents a heap dump analysis can retain when it removes the
 * objects that the GC roots do not reach (the analysis' retain options); soft references are
 * retained unless the user says otherwise.
 */
public enum ReferenceType {
    /**
     * The declaration order is the order of the check boxes. Only SOFT is retained by default.
     */
    SOFT("soft", true),
    WEAK("weak", false),
    PHANTOM("phantom", false),
    FINALIZER("finalizer", false);

    /**
     * The label is what toString returns, so the check box reads "Retain objects held by soft
     * references".
     */
    private final String label;
    private final boolean retainedByDefault;

    ReferenceType(String label, boolean retainedByDefault) {
        this.label = label;
        this.retainedByDefault = retainedByDefault;
    }

    public boolean isRetainedByDefault() {
        return retainedByDefault;
    }

    @Override
    public String toString() {
        return label;
    }
}
