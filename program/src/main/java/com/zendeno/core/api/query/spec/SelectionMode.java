package com.zendeno.core.api.query.spec;

/**
 * What an incoming-references selection selects.
 */
public enum SelectionMode {
    /** the objects that hold the references */
    HOLDERS("Objects holding the references"),
    /** the target objects that are referenced */
    REFERENCED("Referenced objects"),
    /** the target objects that are not referenced */
    UNREFERENCED("Unreferenced objects");

    /**
     * Text shown to the user, distinct from name().
     */
    private final String displayName;

    SelectionMode(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
