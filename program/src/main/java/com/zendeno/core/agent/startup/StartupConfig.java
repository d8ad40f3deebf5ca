package com.zendeno.core.agent.startup;

import com.zendeno.core.comm.params.ConnectionParameters;
import com.zendeno.session.settings.SessionOptions;

/**
 * What the GUI sends the agent of a profiled JVM when the session starts: the connection's
 * parameters with the session's configuration (its triggers off, as the session's settings are
 * sent), and the agent options, the session's id and options, and the profiling configuration.
 */
public class StartupConfig extends ConnectionParameters {
    private String agentOptions = "";
    private String startupSettings = "";
    private SessionOptions sessionOptions;
    /**
     * Stays -1 until setId gives the session's id.
     */
    private int id = -1;
    private ProfilingConfig profilingConfig;

    /**
     * @param config the configuration file's text with the session
     */
    public StartupConfig(String config) {
        // False turns the session's triggers off in the connection's configuration, since the
        // session's settings are sent separately.
        super(config, false);
    }

    /**
     * With replace false the options are added to those already set.
     */
    public void setAgentOptions(String agentOptions, boolean replace) {
        // With "a" already set and replace false, adding "b" gives "a,b". An empty current value
        // is simply replaced, so no leading comma appears.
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
