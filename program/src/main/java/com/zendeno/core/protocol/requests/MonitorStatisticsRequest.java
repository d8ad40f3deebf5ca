package com.zendeno.core.protocol.requests;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.CommandArguments;

import java.io.IOException;

/**
 * Asks the agent for the monitor usage statistics, grouped as given.
 */
public class MonitorStatisticsRequest implements CommandArguments {
    private MonitorStatisticsType type;

    /**
     * For reading; write() needs the type that the other constructor sets.
     */
    public MonitorStatisticsRequest() {
    }

    public MonitorStatisticsRequest(MonitorStatisticsType type) {
        this.type = type;
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // The ordinal byte; read() maps it back by position in values().
        output.writeByte(type.ordinal());
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        type = MonitorStatisticsType.values()[input.readByte()];
    }
}
