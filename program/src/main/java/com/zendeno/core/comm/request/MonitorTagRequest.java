package com.zendeno.core.comm.request;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.CommandArguments;

import java.io.IOException;

/**
 * Asks the agent for the tag of the monitor with the given id.
 */
public class MonitorTagRequest implements CommandArguments {
    private int id;

    /**
     * For reading: the id stays 0 until read fills it in.
     */
    public MonitorTagRequest() {
    }

    public MonitorTagRequest(int id) {
        this.id = id;
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // The id is the whole message, one int, which read takes back from the same place.
        output.writeInt(id);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        id = input.readInt();
    }
}
