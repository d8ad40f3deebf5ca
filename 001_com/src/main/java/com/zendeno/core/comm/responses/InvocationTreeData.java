package com.zendeno.core.comm.responses;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.AgentDataReader;
import com.zendeno.agent.protocol.AgentDataWriter;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.IOException;

/**
 * The agent's answer to an invocation tree update of the cumulated analyses: the CPU call tree after
 * the response header, nodes keyed by method and line with their time and invocation count.
 */
public class InvocationTreeData extends ProfilingData {

    private InvocationFilter filter = new InvocationFilter();

    public InvocationFilter getFilter() {
        return filter;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        filter = new InvocationFilter();
        filter.readFrom((AgentDataReader) input, null);
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        filter.writeTree((AgentDataWriter) output);
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
