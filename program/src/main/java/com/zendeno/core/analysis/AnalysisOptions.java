package com.zendeno.core.analysis;

/**
 * Options of a heap analysis. An option that is not given keeps the analyzer's default.
 */
public class AnalysisOptions {
    /**
     * Null means the option was not given and the analyzer's default applies. A Flag means the
     * option was given, even when its value is false.
     */
    private Flag filterReferences;
    private Flag ignoreSoft;
    private Flag ignoreWeak;
    private Flag ignorePhantom;
    private Flag ignoreFinalizer;
    private Flag computeRetained;

    /**
     * Whether objects that no GC root reaches, following the references that are not ignored,
     * are removed from the analysis.
     */
    public Flag getFilterReferences() {
        return filterReferences;
    }

    public Flag getIgnoreSoft() {
        return ignoreSoft;
    }

    public Flag getIgnoreWeak() {
        return ignoreWeak;
    }

    public Flag getIgnorePhantom() {
        return ignorePhantom;
    }

    public Flag getIgnoreFinalizer() {
        return ignoreFinalizer;
    }

    public Flag getComputeRetained() {
        return computeRetained;
    }

    public AnalysisOptions withFilterReferences(boolean value) {
        filterReferences = new Flag(value);
        return this;
    }

    public AnalysisOptions withIgnoreSoft(boolean value) {
        ignoreSoft = new Flag(value);
        return this;
    }

    public AnalysisOptions withIgnoreWeak(boolean value) {
        ignoreWeak = new Flag(value);
        return this;
    }

    public AnalysisOptions withIgnorePhantom(boolean value) {
        ignorePhantom = new Flag(value);
        return this;
    }

    public AnalysisOptions withIgnoreFinalizer(boolean value) {
        ignoreFinalizer = new Flag(value);
        return this;
    }

    public AnalysisOptions withComputeRetained(boolean value) {
        computeRetained = new Flag(value);
        return this;
    }

    public void setRemoveUnreferenced(boolean value) {
        withFilterReferences(value);
    }

    public void setRetained(boolean value) {
        withComputeRetained(value);
    }

    /**
     * The retain setters negate the ignore options: retaining soft references means not ignoring
     * them.
     */
    public void setRetainSoft(boolean value) {
        withIgnoreSoft(!value);
    }

    public void setRetainWeak(boolean value) {
        withIgnoreWeak(!value);
    }

    public void setRetainPhantom(boolean value) {
        withIgnorePhantom(!value);
    }

    public void setRetainFinalizer(boolean value) {
        withIgnoreFinalizer(!value);
    }

    /**
     * The options in a fixed order, 0 for an option not given, 1 for false and 2 for true.
     */
    public int[] toCodes() {
        // This order fixes what each position of the codes means. Adding or reordering options
        // shifts every later position.
        Flag[] flags = {filterReferences, ignoreSoft, ignoreWeak, ignorePhantom, ignoreFinalizer, computeRetained};
        int[] codes = new int[flags.length];
        for (int i = 0; i < flags.length; i++) {
            // Example: with only ignoreSoft set to false and computeRetained set to true, the
            // codes are {0, 1, 0, 0, 0, 2}.
            codes[i] = flags[i] == null ? 0 : flags[i].getValue() ? 2 : 1;
        }
        return codes;
    }

    /**
     * The value of an option that is given.
     */
    public static final class Flag {
        private final boolean value;

        Flag(boolean value) {
            this.value = value;
        }

        public boolean getValue() {
            return value;
        }
    }
}
