package com.zendeno.core.session.config;

/**
 * The recording type of a session's configuration.
 */
public enum ProbeData {
    DYNAMIC_INSTRUMENTATION
}
