package com.zendeno.common.limits;

/**
 * Upper bounds of the values a user can set.
 */
public final class Limits {

    /**
     * The most references a reference view lists for one object.
     */
    public static final int MAX_REFERENCE_LIMIT = 100000;

    /**
     * Holds constants only; it is never instantiated.
     */
    private Limits() {
    }
}
