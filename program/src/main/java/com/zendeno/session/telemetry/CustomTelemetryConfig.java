package com.zendeno.session.telemetry;

/**
 * How a custom telemetry is shown, as its dialog edits it.
 */
public interface CustomTelemetryConfig {
    /**
     * CustomTelemetry takes the name accessors from TelemetryLine, where setting a name also
     * clears the original name.
     */
    String getName();

    void setName(String name);

    TelemetryUnit getUnit();

    void setUnit(TelemetryUnit unit);

    int getScale();

    void setScale(int scale);

    boolean isStacked();

    void setStacked(boolean stacked);
}
