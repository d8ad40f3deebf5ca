package com.zendeno.core.protocol.response;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.AgentDataReader;
import com.zendeno.agent.protocol.AgentDataWriter;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.NodeBase;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.IOException;

/**
 * The agent's answer to a payload call tree update: the call tree of a probe's payloads after the
 * response header, its nodes carrying the payloads and call sites ({@link NodeBase}).
 */
public class PayloadResponse extends ProfilingData {

    /**
     * A NodeBase so the nodes can carry payloads; getFilter hands it out as its InvocationFilter
     * supertype.
     */
    private NodeBase filter = new NodeBase();

    public InvocationFilter getFilter() {
        return filter;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // A fresh node for each read, dropping an earlier read's tree; the input must be an
        // AgentDataReader.
        filter = new NodeBase();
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
