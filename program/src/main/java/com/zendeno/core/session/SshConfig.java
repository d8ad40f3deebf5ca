package com.zendeno.core.session;

import java.io.IOException;

/**
 * SSH connection configuration.
 */
public interface SshConfig {

    /**
     * The short connect overload in SessionFactory passes null instead of an SshConfig.
     * @return the local port that the tunnel to the agent listens on
     */
    int establishTunnel() throws IOException;
    
}
