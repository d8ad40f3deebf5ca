package com.zendeno.core.snapshot;

/**
 * Configures profiling data after it has been read, see {@link ProfilingData#configure}.
 */
public interface DataConfigurator {
}
