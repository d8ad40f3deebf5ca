package com.zendeno.agent.protocol;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A message of the agent's protocol, such as the telemetry settings that the GUI sends to the
 * agent: one side writes it through {@link #write}, the other reads it back through {@link #read}.
 */
public abstract class ProtocolMessage implements CommandArguments {

    protected abstract void writeData(DataOutput output) throws IOException;

    public abstract void readData(ProtocolInput input, int version) throws IOException;

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // The version is not passed on, so writeData writes one layout for every version.
        writeData(output);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        // Only reading is told the version.
        readData(input, version);
    }
}
