package com.zendeno.core.snapshot;

/**
 * What data read from the agent is configured in.
 */
public interface DataContext {
}
