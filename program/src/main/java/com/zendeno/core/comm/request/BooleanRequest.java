package com.zendeno.core.comm.request;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.CommandArguments;

import java.io.IOException;

/**
 * The arguments of a command that switches something on or off, such as the triggers or the
 * recording of method statistics.
 */
public class BooleanRequest implements CommandArguments {
    private boolean enabled;

    public BooleanRequest() {
    }

    public BooleanRequest(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The one boolean is the whole form. Subclasses write it first and then their own fields, and
     * read it first in the same way.
     */
    @Override
    public void write(AgentOutput output, int version) throws IOException {
        output.writeBoolean(enabled);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        enabled = input.readBoolean();
    }
}
