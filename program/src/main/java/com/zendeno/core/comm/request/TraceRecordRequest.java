package com.zendeno.core.comm.request;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.CommandArguments;

import java.io.IOException;

/**
 * Switches the call tracer on or off: whether exceptions are traced, and the filter of the probes
 * whose events are traced.
 */
public class TraceRecordRequest implements CommandArguments {
    private boolean record;
    private boolean handleException;
    private int probeFilter;

    public TraceRecordRequest() {
    }

    public TraceRecordRequest(boolean record, boolean handleException, int probeFilter) {
        this.record = record;
        this.handleException = handleException;
        this.probeFilter = probeFilter;
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        // Two booleans then an int. Read takes them back in the same order, so a new field must go
        // at the same place in both methods.
        output.writeBoolean(record);
        output.writeBoolean(handleException);
        output.writeInt(probeFilter);
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        record = input.readBoolean();
        handleException = input.readBoolean();
        probeFilter = input.readInt();
    }
}
