package com.zendeno.core.agent.startup;

import com.zendeno.session.settings.SessionOptions;

/**
 * What the GUI sends the agent of a profiled JVM when the session starts: the agent options, the
 * session's id and options, and the profiling configuration.
 */
public class StartupConfig {
    private String agentOptions = "";
    private String startupSettings = "";
    private SessionOptions sessionOptions;
    private int id = -1;
    private ProfilingConfig profilingConfig;

    /**
     * With replace false the options are added to those already set.
     */
    public void setAgentOptions(String agentOptions, boolean replace) {
        this.agentOptions = replace || this.agentOptions.isEmpty() ? agentOptions : this.agentOptions + "," + agentOptions;
    }

    public void setStartupSettings(String startupSettings) {
        this.startupSettings = startupSettings;
    }

    public void setSessionOptions(SessionOptions sessionOptions) {
        this.sessionOptions = sessionOptions;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProfilingConfig(ProfilingConfig profilingConfig) {
        this.profilingConfig = profilingConfig;
    }
}
