package com.zendeno.core.comm.request;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.mbean.SerializationUtil;
import com.zendeno.agent.protocol.CommandArguments;

import java.io.IOException;

/**
 * Asks the agent for the recorded events of the probe with the given name.
 */
public class ProbeEventRequest implements CommandArguments {
    private String probeName;

    /**
     * For reading: the name stays null until read fills it in.
     */
    public ProbeEventRequest() {
    }

    public ProbeEventRequest(String probeName) {
        this.probeName = probeName;
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // The name goes through SerializationUtil rather than writeUTF, so read must use
        // SerializationUtil.readString too or the two ends fall out of step.
        SerializationUtil.writeString(output, probeName);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        probeName = SerializationUtil.readString(input);
    }
}
