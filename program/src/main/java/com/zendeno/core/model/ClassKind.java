package com.zendeno.core.model;

/**
 * What a class descriptor of a call tree stands for: a real class, a class split or compacted by
 * the profiler, or a synthetic entry. Kinds with a level below 50 have a class name that method
 * matchers test.
 */
public enum ClassKind {
    /**
     * Levels leave gaps between groups. Kinds below 50 carry a class name that matchers test.
     */
    CLASS(0),
    JSP(10),
    SPLIT_UNFILTERED_CLASS(20),
    SPLIT_FILTERED_CLASS(21),
    SPLIT_JAVA_SCRIPT(22),
    PAYLOAD_CLASS(50),
    CUMULATION_CLASS(60),
    FILTERED_STACK(70),
    UNRECORDED(80);

    private final int level;

    ClassKind(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Split classes are merged by kind and method kind rather than by method id.
     */
    public static boolean isSplitting(ClassKind kind) {
        return kind == SPLIT_UNFILTERED_CLASS || kind == SPLIT_FILTERED_CLASS || kind == SPLIT_JAVA_SCRIPT;
    }

    /** Unrecorded entries stand for calls the profiler left out. */
    public boolean isExcluded() {
        return this == UNRECORDED;
    }

    /** Filtered stacks stand for the calls inside filtered classes. */
    public boolean isFiltered() {
        return this == FILTERED_STACK;
    }

    /**
     * Payloads, filtered stacks and unrecorded entries have no class to show the source of.
     */
    public static boolean hasNoClass(ClassKind kind) {
        // CUMULATION_CLASS is not listed here, so isValid accepts descriptors of that kind.
        return kind == PAYLOAD_CLASS || kind == FILTERED_STACK || kind == UNRECORDED;
    }
}
