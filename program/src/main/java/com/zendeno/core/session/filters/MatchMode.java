package com.zendeno.core.session.filters;

/**
 * How a filter value is compared with the text of an object.
 */
public enum MatchMode {
    CONTAINS("contains"),
    STARTS_WITH("starts with"),
    ENDS_WITH("ends with"),
    EQUALS("equals"),
    REGEXP("matches regular expression");

    private final String displayName;

    MatchMode(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        // Lists show "starts with" rather than STARTS_WITH; name() still gives the constant's
        // name.
        return displayName;
    }
}
