package com.zendeno.agent.util;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What the profiling settings select a class or package for: the annotations through which its
 * classes are included in or excluded from profiling.
 */
public class AnnotatedClassInfo {
    /**
     * Keeps insertion order; an annotation added twice is kept once.
     */
    private final Set<String> annotations = new LinkedHashSet<String>();

    /**
     * Starts with the annotation that the settings name for the class or package.
     */
    public AnnotatedClassInfo(String annotation) {
        annotations.add(annotation);
    }

    public Set<String> getAnnotations() {
        return annotations;
    }

    /**
     * Merges an annotation that the native agent found on a class into this info. The native agent
     * calls this method by its name, {@code a}.
     *
     * @return this info
     */
    public AnnotatedClassInfo a(String className, String annotation) {
        annotations.add(annotation);
        return this;
    }
}
