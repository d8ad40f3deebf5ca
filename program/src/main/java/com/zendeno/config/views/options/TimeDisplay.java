package com.zendeno.config.views.options;

import com.welneria.framework.constants.JDomConstant;

/**
 * How the call tracer shows the time of a trace. Persisted by key.
 */
public enum TimeDisplay implements JDomConstant {
    /**
     * The keys are what gets persisted, so renaming one loses stored settings. The descriptions
     * are only shown to the user.
     */
    ABSOLUTE("absolute", "Absolute time"),
    RELATIVE("relative", "Relative to the previous trace");

    private final String key;
    private final String description;

    TimeDisplay(String key, String description) {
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

    @Override
    public String toString() {
        // The description, not the key, is what shows wherever the constant is turned into text.
        return description;
    }
}
