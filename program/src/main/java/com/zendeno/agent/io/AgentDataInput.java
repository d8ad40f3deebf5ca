package com.zendeno.agent.io;

/**
 * The input of the connection to the agent before the session is set up.
 */
public interface AgentDataInput extends AgentInput {
}
