package com.zendeno.core.comm;

import com.zendeno.core.session.SshConfig;

import java.io.IOException;

/**
 * The local end of a tunnel to the agent, whose port is known when the connection asks for it.
 */
public interface PortProvider extends SshConfig {
    int getLocalPort() throws IOException;

    /**
     * Establishing the tunnel only asks for the local port, at the time the connection needs it.
     */
    @Override
    default int establishTunnel() throws IOException {
        return getLocalPort();
    }
}
