package com.zendeno.core.session.parameters;

/**
 * Which recorded objects the allocation views show: those still alive, those the garbage
 * collector has freed, or both.
 */
public enum Liveness {
    LIVE("Live objects"),
    GCED("Garbage collected objects"),
    ALL("Live and garbage collected objects");

    private final String displayName;

    Liveness(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The constant's name, not its display name; toString gives the display name.
     */
    public String getName() {
        return name();
    }

    @Override
    public String toString() {
        return displayName;
    }
}
