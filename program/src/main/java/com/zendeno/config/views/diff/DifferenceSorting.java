package com.zendeno.config.views.diff;

import com.welneria.framework.constants.JDomConstant;

/**
 * What the difference column of a comparison is sorted by. Persisted by key.
 */
public enum DifferenceSorting implements JDomConstant {
    /**
     * The keys are what settings files hold. The descriptions are what toString shows in the
     * interface.
     */
    ABSOLUTE("absolute", "Absolute difference"),
    PERCENTAGE("percentage", "Percentage difference");

    private final String key;
    private final String description;

    DifferenceSorting(String key, String description) {
        this.key = key;
        this.description = description;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Enum[] getConstants() {
        // This returns every constant, so a key lookup can reach any of them.
        return values();
    }

    @Override
    public String toString() {
        return description;
    }
}
