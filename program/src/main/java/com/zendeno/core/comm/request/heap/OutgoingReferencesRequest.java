package com.zendeno.core.comm.request.heap;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.core.command.request.heap.CumulativeOutgoingRequest;

import java.io.IOException;

/**
 * The heap walker's request for the cumulated outgoing references of a data set, also through
 * the objects that only hold references (deep).
 */
public class OutgoingReferencesRequest extends CumulativeOutgoingRequest {
    private boolean deep;

    public OutgoingReferencesRequest() {
        super(0);
    }

    public OutgoingReferencesRequest(int dataSetIndex, boolean deep) {
        super(dataSetIndex);
        this.deep = deep;
    }

    public boolean isDeep() {
        return deep;
    }

    @Override
    public void read(AgentInput input, int version) throws IOException {
        super.read(input, version);
        // The deep flag follows the parent's fields in both read and write; moving it in only one
        // of them would misread the stream.
        deep = input.readBoolean();
    }

    @Override
    public void write(AgentOutput output, int version) throws IOException {
        super.write(output, version);
        output.writeBoolean(deep);
    }
}
