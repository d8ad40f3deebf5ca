package com.zendeno.core.analysis;

/**
 * The heap dump analysis options that the user picks when a snapshot is opened: whether the heap
 * dump was taken after a full GC (then the objects that no GC root reaches are left out), whether
 * retained sizes are computed, and which weaker references still hold their referents.
 */
public class AnalysisSettings {
    private boolean fullGc = true;
    private boolean retainedSizes = true;
    private boolean softReferences = true;
    private boolean weakReferences;
    private boolean phantomReferences;
    private boolean finalizerReferences;

    public AnalysisSettings withFullGc(boolean fullGc) {
        this.fullGc = fullGc;
        return this;
    }

    public AnalysisSettings withRetainedSizes(boolean retainedSizes) {
        this.retainedSizes = retainedSizes;
        return this;
    }

    public AnalysisSettings withSoftReferences(boolean softReferences) {
        this.softReferences = softReferences;
        return this;
    }

    public AnalysisSettings withWeakReferences(boolean weakReferences) {
        this.weakReferences = weakReferences;
        return this;
    }

    public AnalysisSettings withPhantomReferences(boolean phantomReferences) {
        this.phantomReferences = phantomReferences;
        return this;
    }

    public AnalysisSettings withFinalizerReferences(boolean finalizerReferences) {
        this.finalizerReferences = finalizerReferences;
        return this;
    }

    /**
     * Sets the options of an analysis to these settings.
     */
    public void applyTo(AnalysisOptions options) {
        options.setRemoveUnreferenced(fullGc);
        options.setRetained(retainedSizes);
        options.setRetainSoft(softReferences);
        options.setRetainWeak(weakReferences);
        options.setRetainPhantom(phantomReferences);
        options.setRetainFinalizer(finalizerReferences);
    }
}
