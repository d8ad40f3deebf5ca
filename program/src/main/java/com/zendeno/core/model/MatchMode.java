package com.zendeno.core.model;

/**
 * How the filter rules of a session are matched: NONE, each rule by the match options it is
 * given, with no default beyond the rules.
 */
public enum MatchMode {
    NONE;

    /**
     * Whether a class name is filtered by a default beyond the session's rules (whose classes a
     * view only offers to ignore); there is none.
     */
    public static boolean matches(String className, boolean caseSensitive) {
        // Always false whatever the arguments, so only the session's rules filter classes.
        return false;
    }
}
