package com.zendeno.agent.sampler;

/**
 * A custom telemetry of the session, sampled by the {@link Sampler} once per interval: its name
 * and group as the GUI shows them, the last value and the outcome of the last sample.
 */
public abstract class TelemetrySampler {
    /** Whether errors of telemetry scripts are printed. */
    protected static final boolean debug = Boolean.getBoolean("zendeno.debugTelemetries");

    private final String name;
    private final String group;
    /**
     * Long.MIN_VALUE until the first sample, the same marker fetchValue returns when there is no
     * value.
     */
    private volatile long value = Long.MIN_VALUE;
    private volatile SampleStatus status = SampleStatus.NONE;
    private volatile Throwable exception;

    protected TelemetrySampler(String name, String group) {
        this.name = name;
        this.group = group;
    }

    /**
     * @return the current value, or Long.MIN_VALUE if there is none; the status tells why
     */
    public abstract long fetchValue();

    /**
     * Fetches the current value and keeps it as the last value.
     */
    public long sample() {
        // Only this method stores the value; getValue returns the last fetched value without
        // fetching again.
        value = fetchValue();
        return value;
    }

    /**
     * Status and exception are replaced together, so passing null with a status clears the
     * exception of an earlier sample.
     */
    protected void setStatus(SampleStatus status, Throwable exception) {
        this.status = status;
        this.exception = exception;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public long getValue() {
        return value;
    }

    public SampleStatus getStatus() {
        return status;
    }

    /**
     * The exception of the last sample, if its status is an exception.
     */
    public Throwable getException() {
        return exception;
    }
}
