package com.zendeno.model.view.options;

import com.welneria.framework.constants.JDomConstant;

/**
 * The measure that a class table shows first and sorts by. Persisted by key.
 */
public enum PrimaryMeasure implements JDomConstant {
    /**
     * Stored by key ("count", "shallow", "retained"); changing one of these keys stops saved views
     * from finding their value.
     */
    INSTANCE_COUNT("count", "Instance count"),
    SHALLOW_SIZE("shallow", "Shallow size"),
    RETAINED_SIZE("retained", "Retained size");

    private final String key;
    private final String description;

    PrimaryMeasure(String key, String description) {
        this.key = key;
        this.description = description;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Enum[] getConstants() {
        return values();
    }

    /**
     * The description is what a list of these constants shows.
     */
    @Override
    public String toString() {
        return description;
    }
}
