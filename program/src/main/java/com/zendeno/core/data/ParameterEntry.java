package com.zendeno.core.data;

/**
 * A value that the agent recorded for one id, such as the text of a parameter.
 */
public class ParameterEntry {
    /**
     * Set once; null stands for a value that was not recorded.
     */
    private final String data;

    public ParameterEntry(String data) {
        this.data = data;
    }

    /**
     * The value, or null if none was recorded.
     */
    public String getData() {
        return data;
    }
}
