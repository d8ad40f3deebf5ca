package com.zendeno.session.settings.types;

import com.welneria.framework.constants.JDomConstant;

/**
 * Which nodes the call graph's color scale spans. Persisted by key.
 */
public enum ColorScaleBase implements JDomConstant {
    /**
     * The keys are stored in the session file; the descriptions are the labels that toString
     * gives.
     */
    ALL_NODES("all", "All nodes"),
    VISIBLE_NODES("visible", "Visible nodes");

    private final String key;
    private final String description;

    ColorScaleBase(String key, String description) {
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
