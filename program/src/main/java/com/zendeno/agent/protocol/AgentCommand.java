package com.zendeno.agent.protocol;

import java.io.IOException;

/**
 * Data that travels between the agent and the GUI in the agent's own layout.
 */
public interface AgentCommand {
    /**
     * Reading is given the buffer size, writing the communication version.
     */
    void read(AgentDataReader reader, int bufferSize) throws IOException;

    void write(AgentDataWriter writer, int communicationVersion) throws IOException;
}
