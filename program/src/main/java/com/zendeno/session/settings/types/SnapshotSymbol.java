package com.zendeno.session.settings.types;

import com.welneria.framework.constants.JDomConstant;

/**
 * How the points of the compared snapshots are marked in a telemetry comparison. Persisted by key.
 */
public enum SnapshotSymbol implements JDomConstant {
    /**
     * NONE marks no points at all; the keys are stored in the session file and the descriptions
     * are the labels shown.
     */
    LINE("line", "Vertical line"),
    CIRCLE("circle", "Circle"),
    NONE("none", "None");

    private final String key;
    private final String description;

    SnapshotSymbol(String key, String description) {
        this.key = key;
        this.description = description;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Enum[] getConstants() {
        // Every constant, in declaration order.
        return values();
    }

    @Override
    public String toString() {
        return description;
    }
}
