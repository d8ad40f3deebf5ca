package com.zendeno.agent.io;

import com.zendeno.agent.protocol.ProtocolInput;

import java.io.IOException;

/**
 * The input that the GUI reads the agent's data from: responses, snapshot files and the data
 * files that the agent writes beside them.
 */
public interface AgentInput extends ProtocolInput {
    /**
     * What a stream over more data of the same agent is made with, see {@link AgentInputStream}.
     */
    int getConfig();

    long readCompactLong() throws IOException;

    long readBytesAsLong(int count) throws IOException;
}
