package com.zendeno.core.comm.message;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.protocol.AgentDataReader;
import com.zendeno.agent.protocol.AgentDataWriter;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.snapshot.ProfilingData;

import java.io.IOException;

/**
 * The agent's answer to a request that expands a node of a call tree ({@code ExpandNodeRequest}):
 * after the response header, whose event id is the request's id, the node's sub-tree in the call
 * tree layout, or nothing when the answer carries none ({@link #getData} null).
 */
public class ExpandResponse extends ProfilingData {
    private InvocationFilter data;

    public ExpandResponse() {
    }

    public ExpandResponse(int requestId, InvocationFilter data) {
        setEventId(requestId);
        this.data = data;
    }

    public InvocationFilter getData() {
        return data;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // Cleared first, so a reused instance does not keep an earlier sub-tree when this answer
        // carries none.
        data = null;
        if (input.readBoolean()) {
            data = new InvocationFilter();
            data.readFrom((AgentDataReader) input, null);
        }
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        // This flag tells read() whether a tree follows. When it is false, nothing else is written
        // after the header.
        output.writeBoolean(data != null);
        if (data != null) {
            data.writeTree((AgentDataWriter) output);
        }
    }

    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
