package com.zendeno.core.session.config;

/**
 * How a session records call data: by sampling or by dynamic instrumentation (the session's
 * recording type, its probe mode).
 */
public enum ProbeData {
    /**
     * Reordering the constants changes their ordinal values and their natural order.
     */
    SAMPLING,
    DYNAMIC_INSTRUMENTATION
}
