package com.zendeno.config.views.options;

import com.welneria.framework.constants.JDomConstant;

/**
 * Whether the difference column sorts by signed or by absolute values. Persisted by key.
 */
public enum SortMode implements JDomConstant {
    /**
     * ABSOLUTE shares its key "absolute" with DifferenceSorting, but each enum looks up only its
     * own constants.
     */
    NORMAL("normal", "Normal"),
    ABSOLUTE("absolute", "Absolute values");

    private final String key;
    private final String description;

    SortMode(String key, String description) {
        this.key = key;
        this.description = description;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Enum[] getConstants() {
        // Returns all constants so that any saved key can be matched.
        return values();
    }

    @Override
    public String toString() {
        return description;
    }
}
