package com.zendeno.session.settings.types;

import com.welneria.framework.constants.JDomConstant;

/**
 * What the percentage of a node is calculated against. Persisted by key.
 */
public enum PercentageBase implements JDomConstant {
    /**
     * The keys are stored in the session file; the descriptions are the labels that toString
     * gives.
     */
    TOTAL("total", "Total"),
    PARENT("parent", "Parent node");

    private final String key;
    private final String description;

    PercentageBase(String key, String description) {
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
