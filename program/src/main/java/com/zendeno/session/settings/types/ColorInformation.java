package com.zendeno.session.settings.types;

import com.welneria.framework.constants.JDomConstant;

/**
 * What the colors of the call graph's nodes show. Persisted by key.
 */
public enum ColorInformation implements JDomConstant {
    /**
     * The keys are stored in the session file; the descriptions are the labels that toString
     * gives.
     */
    TOTAL_TIME("total", "Total time"),
    INHERENT_TIME("inherent", "Inherent time");

    private final String key;
    private final String description;

    ColorInformation(String key, String description) {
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
