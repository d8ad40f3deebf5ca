package com.zendeno.agent.io;

/**
 * The output of the connection to the agent: commands with their arguments.
 */
public interface AgentDataOutput extends AgentOutput {
}
