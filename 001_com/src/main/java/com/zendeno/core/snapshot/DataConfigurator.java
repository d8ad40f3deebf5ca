package com.zendeno.core.snapshot;

/**
 * Configures data read from the agent for the view it is shown in.
 */
public interface DataConfigurator {
}
