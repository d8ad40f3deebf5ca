package com.zendeno.agent.protocol;

import com.zendeno.agent.io.AgentInput;

import java.io.IOException;

/**
 * The input that the agent's call trees and hot spots are read from; addresses are as wide as
 * ids.
 */
public interface AgentDataReader extends AgentInput {
    /**
     * An address is read with the width used for ids.
     */
    long readAddress() throws IOException;
}
