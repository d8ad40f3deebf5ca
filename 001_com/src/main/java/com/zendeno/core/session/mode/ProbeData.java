package com.zendeno.core.session.mode;

/**
 * The mode in which a session's probes record call data.
 */
public enum ProbeData {
    SAMPLING
}
