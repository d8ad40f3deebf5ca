package com.zendeno.agent.io;

import java.io.IOException;

/**
 * Data that one side of the connection between the agent and the GUI writes and the other reads,
 * in the same order of values.
 */
public interface Transferable {
    /**
     * Must read exactly the values that write wrote for the same version, in the same order, or
     * every later value of the stream is read out of step.
     */
    void read(AgentInput input, int version) throws IOException;

    void write(AgentOutput output, int version) throws IOException;
}
