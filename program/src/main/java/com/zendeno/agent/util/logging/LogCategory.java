package com.zendeno.agent.util.logging;

/**
 * The areas of the agent whose debug output can be switched on separately, each with the system
 * property that sets its verbosity (a number: the higher, the more messages; 0 or unset: none).
 */
public enum LogCategory {
    /**
     * MessageUtil reads this property on every call, so a new value takes effect at once.
     */
    MBEAN("zendeno.debugMBeans");

    private final String property;

    LogCategory(String property) {
        this.property = property;
    }

    public String getProperty() {
        return property;
    }
}
