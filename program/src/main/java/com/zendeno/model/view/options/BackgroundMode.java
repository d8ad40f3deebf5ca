package com.zendeno.model.view.options;

import com.welneria.framework.constants.JDomConstant;

/**
 * The background of a time line. Persisted by key.
 */
public enum BackgroundMode implements JDomConstant {
    /**
     * The key, not the constant name, is what gets stored, so a key must never change once
     * settings exist that hold it.
     */
    PLAIN("plain", "Plain"),
    ALTERNATING("alternating", "Alternating rows");

    private final String key;
    private final String description;

    BackgroundMode(String key, String description) {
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
     * Lists that render the constant show this description.
     */
    @Override
    public String toString() {
        return description;
    }
}
