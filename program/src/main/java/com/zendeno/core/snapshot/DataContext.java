package com.zendeno.core.snapshot;

/**
 * The context that profiling data is configured in, see {@link ProfilingData#configure}.
 */
public interface DataContext {
}
