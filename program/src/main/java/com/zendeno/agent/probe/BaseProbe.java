package com.zendeno.agent.probe;

import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.probe.definition.ProbeMode;
import com.zendeno.api.agent.probe.ProbeMetaData;

/**
 * Base of the agent's own probes: the probe context that it records into, and its configuration
 * from the session settings.
 */
public abstract class BaseProbe extends InterceptorProbeAdapter {
    /**
     * The context that created this probe; set before any call reaches the probe.
     */
    protected ProbeContext2 contextImpl;
    private ProbeConfiguration configuration;
    /**
     * Enabled until a configuration sets another mode.
     */
    private ProbeMode mode = ProbeMode.ENABLED;

    public void bind(ProbeContext2 context) {
        contextImpl = context;
    }

    public ProbeContext2 getContext() {
        return contextImpl;
    }

    /**
     * Probes without metadata of their own are named after their class.
     */
    @Override
    public ProbeMetaData getMetaData() {
        return ProbeMetaData.create(getClass().getSimpleName());
    }

    /**
     * The settings object that the session configuration of this probe is read into.
     */
    public ProbeConfiguration createConfiguration() {
        return new ProbeConfiguration();
    }

    /**
     * @param override whether the configuration comes from a change at runtime rather than from the
     *                 start of the session
     */
    public void setConfiguration(ProbeConfiguration configuration, ProbeMode mode, boolean override) {
        this.configuration = configuration;
        this.mode = mode;
    }

    public ProbeConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isEnabled() {
        // Any mode other than ENABLED counts as switched off.
        return mode == ProbeMode.ENABLED;
    }
}
