package com.zendeno.core.model;

/**
 * Features of the profiled VM that a telemetry view needs to be shown.
 */
public enum ProfilerFeature {
    CPU_USAGE,
    GC_ACTIVITY
}
