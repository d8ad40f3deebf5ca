package com.zendeno.core.comm.params;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.io.Transferable;

import java.io.IOException;

/**
 * The argument of the command that switches the agent's triggers on or off.
 */
public class EnabledTriggers implements Transferable {
    /**
     * Not final, so read() can fill it in. This one boolean is all that goes over the wire.
     */
    private boolean enabled;

    public EnabledTriggers(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        enabled = input.readBoolean();
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        output.writeBoolean(enabled);
    }
}
