package com.zendeno.agent.io;

/**
 * The input that a response to a command is read from.
 */
public interface ResponseDataInput extends AgentInput {
}
