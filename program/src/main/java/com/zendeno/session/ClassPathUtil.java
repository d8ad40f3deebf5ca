package com.zendeno.session;

import java.util.List;

/**
 * Helpers for class path lists.
 */
public class ClassPathUtil {
    /**
     * Adds entry at the end of classPath, which is changed, and returns it.
     */
    public static List<String> append(List<String> classPath, String entry) {
        classPath.add(entry);
        // Returns the same list so calls can be chained; an unmodifiable list throws
        // UnsupportedOperationException.
        return classPath;
    }
}
