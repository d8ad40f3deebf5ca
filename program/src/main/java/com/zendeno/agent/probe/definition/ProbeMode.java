package com.zendeno.agent.probe.definition;

/**
 * Whether a probe is switched on in the session configuration.
 */
public enum ProbeMode {
    /**
     * A probe is either enabled or disabled; there is no third state.
     */
    ENABLED,
    DISABLED
}
