package com.zendeno.config.views.options;

import com.welneria.framework.constants.JDomConstant;

/**
 * How a telemetry is drawn. Persisted by key.
 */
public enum GraphType implements JDomConstant {
    /**
     * A saved value is looked up by key, so changing "line" or "area" strands saved values.
     */
    LINE("line", "Line graph"),
    AREA("area", "Area graph");

    private final String key;
    private final String description;

    GraphType(String key, String description) {
        this.key = key;
        this.description = description;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Enum[] getConstants() {
        // All constants are offered for a key lookup.
        return values();
    }

    @Override
    public String toString() {
        return description;
    }
}
