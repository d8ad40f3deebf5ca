package com.zendeno.agent.protocol;

import com.zendeno.agent.io.AgentOutput;

import java.io.IOException;

/**
 * The output that call trees are written to, read back by an {@link AgentDataReader}.
 */
public interface AgentDataWriter extends AgentOutput {
    /**
     * Must write the width the reader's readAddress expects.
     */
    void writeAddress(long address) throws IOException;
}
