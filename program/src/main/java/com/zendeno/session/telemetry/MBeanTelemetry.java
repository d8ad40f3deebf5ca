package com.zendeno.session.telemetry;

/**
 * A series that the agent samples from an MBean attribute.
 */
public interface MBeanTelemetry extends TelemetryEntry {
    String getObjectName();

    String getAttributeName();

    /**
     * The series that the sampled value is recorded under.
     */
    String getSeries();
}
