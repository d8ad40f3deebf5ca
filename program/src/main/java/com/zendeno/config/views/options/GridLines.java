package com.zendeno.config.views.options;

import com.welneria.framework.constants.JDomConstant;

/**
 * Which grid lines a chart axis shows. Persisted by key.
 */
public enum GridLines implements JDomConstant {
    /**
     * The keys are persisted, and the descriptions are only for display.
     */
    NONE("none", "None"),
    MAJOR("major", "Major ticks"),
    ALL("all", "Major and minor ticks");

    private final String key;
    private final String description;

    GridLines(String key, String description) {
        this.key = key;
        this.description = description;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Enum[] getConstants() {
        // All three constants are returned, so each saved key can be found.
        return values();
    }

    @Override
    public String toString() {
        return description;
    }
}
