package com.zendeno.agent.protocol;

import com.zendeno.agent.io.Transferable;

/**
 * The arguments that go with a command, written by the side that sends the command and read by
 * the side that carries it out.
 */
public interface CommandArguments extends Transferable {
}
