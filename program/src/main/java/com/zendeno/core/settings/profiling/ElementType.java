package com.zendeno.core.settings.profiling;

import com.zendeno.core.protocol.requests.CallFilter;

/**
 * The level that call trees and hot spots aggregate methods to; a probe call tree view's call
 * filter is one.
 */
public enum ElementType implements CallFilter {
    METHOD("methods"),
    CLASS("classes"),
    PACKAGE("packages"),
    /**
     * Requests carry the ordinal (see getLevel), so inserting or reordering constants changes what
     * is sent.
     */
    J2EE_COMPONENTS("J2EE components");

    private final String displayName;

    ElementType(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return name();
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The same text as getDisplayName and toString.
     */
    public String getLabel() {
        return displayName;
    }

    /** The level as the requests carry it: its ordinal. */
    public int getLevel() {
        return ordinal();
    }

    @Override
    public String toString() {
        return displayName;
    }
}
