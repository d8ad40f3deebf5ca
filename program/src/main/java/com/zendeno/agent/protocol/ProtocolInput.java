package com.zendeno.agent.protocol;

import java.io.DataInput;
import java.io.IOException;

/**
 * The input that a message between the agent and the GUI is read from: the values of
 * {@link DataInput}, and ids, which are as wide as the pointers of the agent that wrote them.
 */
public interface ProtocolInput extends DataInput {
    /**
     * Its width depends on the writing agent, not on this interface.
     */
    long readId() throws IOException;
}
