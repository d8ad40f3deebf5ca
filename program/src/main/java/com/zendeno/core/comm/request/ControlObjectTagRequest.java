package com.zendeno.core.comm.request;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.mbean.SerializationUtil;
import com.zendeno.agent.protocol.CommandArguments;

import java.io.IOException;

/**
 * Asks the agent for the tag of a probe's control object, given by its name and type.
 */
public class ControlObjectTagRequest implements CommandArguments {
    private String name;
    private int type;

    public ControlObjectTagRequest() {
    }

    public ControlObjectTagRequest(String name, int type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // The name uses SerializationUtil's string form, and read() must use the same form. The
        // type follows as a plain int.
        SerializationUtil.writeString(output, name);
        output.writeInt(type);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        name = SerializationUtil.readString(input);
        type = input.readInt();
    }
}
