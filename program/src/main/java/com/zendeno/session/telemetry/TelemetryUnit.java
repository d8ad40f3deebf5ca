package com.zendeno.session.telemetry;

import com.welneria.framework.util.KeyedEnum;

/**
 * The unit of the values of a custom telemetry.
 */
public enum TelemetryUnit implements KeyedEnum {
    /**
     * The keys are stored in the session file; the labels are what toString gives.
     */
    PLAIN("plain", "Plain number"),
    PERCENT("percent", "Percent"),
    BYTES("bytes", "Bytes"),
    MILLISECONDS("ms", "Milliseconds"),
    MICROSECONDS("us", "Microseconds"),
    NANOSECONDS("ns", "Nanoseconds");

    /**
     * This enum implements KeyedEnum, unlike the settings types, which implement JDomConstant.
     */
    private final String key;
    private final String label;

    TelemetryUnit(String key, String label) {
        this.key = key;
        this.label = label;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Enum[] getEnumValues() {
        return values();
    }

    @Override
    public String toString() {
        return label;
    }
}
